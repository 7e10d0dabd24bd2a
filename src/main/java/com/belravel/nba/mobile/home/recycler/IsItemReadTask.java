package com.belravel.nba.mobile.home.recycler;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

/**
 * Looks up in the background whether the user has opened a media item, and shows the card's read
 * overlay if so.
 */
public class IsItemReadTask extends AsyncTask<String, Void, Boolean> {

    private static final String PREFERENCES_FILE_NAME = "Read Media Items";
    private static final String PREFERENCE_READ_KEYS = "Read Keys";

    private final View readOverlay;
    private final Context context;

    public IsItemReadTask(View readOverlay, Context context) {
        this.readOverlay = readOverlay;
        this.context = context.getApplicationContext();
    }

    /**
     * Remembers that the user opened the item with this key.
     */
    public static void markItemRead(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
        Set<String> keys = new HashSet<>(prefs.getStringSet(PREFERENCE_READ_KEYS, new HashSet<>()));
        keys.add(key);
        prefs.edit().putStringSet(PREFERENCE_READ_KEYS, keys).apply();
    }

    @Override
    protected Boolean doInBackground(String... keys) {
        Set<String> read = context.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE)
                .getStringSet(PREFERENCE_READ_KEYS, new HashSet<>());
        return read.contains(keys[0]);
    }

    @Override
    protected void onPostExecute(Boolean read) {
        readOverlay.setVisibility(read ? View.VISIBLE : View.GONE);
    }
}
