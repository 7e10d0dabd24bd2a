/*
 * Persists the message list as one Gson JSON string in a private SharedPreferences file, next to a
 * long timestamp. Every change reads the whole list, modifies it, sorts it newest first through
 * Message.compareTo and writes it back with apply(), which saves to disk asynchronously.
 * addMessage also posts a MessageCacheChangedEvent on RxBus so listeners can reload.
 */
package com.belravel.nba.mobile.messagecentre;

import android.content.Context;

import com.google.gson.Gson;
import com.belravel.common.android.util.RxBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class MessageCache {

    private final static String KEY_TIMESTAMP = "key_timestamp";
    private static final String PREF_FILE = "message_prefs";
    private static final String KEY_LIST_MESSAGES = "key_list_messages";

    static void sortAndStoreMessageList(Context context, List<Message> messageList) {
        Collections.sort(messageList);
        context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE)
                .edit()
                .putString(KEY_LIST_MESSAGES, (new Gson()).toJson(messageList))
                .apply();
    }

    public static List<Message> retrieveMessageList(Context context) {
        String json = context
                .getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE)
                .getString(KEY_LIST_MESSAGES, null);
        // The key is missing after clearMessageList, because putString with null removes it;
        // "null" is the text Gson writes for a null list.
        if (json == null || json.equals("null")) {
            return new ArrayList<>();
        }
        // Arrays.asList is fixed-size, so it is copied into an ArrayList that callers such as
        // addMessage can add to.
        return new ArrayList<>(Arrays.asList((new Gson()).fromJson(
                json, Message[].class)));
    }

    static void clearMessageList(Context context) {
        context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE)
                .edit()
                .putString(KEY_LIST_MESSAGES, null)
                .apply();
    }

    public static void addMessage(Context context, Message message) {
        List<Message> messageList = retrieveMessageList(context);
        messageList.add(message);
        sortAndStoreMessageList(context, messageList);
        RxBus.getInstance().post(new MessageCacheChangedEvent());
    }

    static void storeTimestamp(Context context, long timestamp) {
        context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE)
                .edit()
                .putLong(KEY_TIMESTAMP, timestamp)
                .apply();
    }

    /**
     * Returns 0 when no timestamp was ever stored.
     */
    public static long retrieveTimestamp(Context context) {
        return context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE)
                .getLong(KEY_TIMESTAMP, 0);
    }

    /**
     * The passed object is flagged, and so is every stored copy with the same receive time. The
     * stored copies are freshly deserialized objects, so they are matched with equals and not by
     * reference.
     */
    static void markAsRead(Context context, Message message) {
        message.setSeen(true);
        List<Message> messageList = retrieveMessageList(context);
        for (Message m : messageList) {
            if (m.equals(message)) {
                m.setSeen(true);
            }
        }
        sortAndStoreMessageList(context, messageList);
    }
}
