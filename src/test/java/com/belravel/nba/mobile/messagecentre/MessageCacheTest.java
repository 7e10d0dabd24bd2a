/*
 * Exercises the static MessageCache through the Robolectric application context: adding messages,
 * reading them back newest first, clearing them, storing a timestamp and marking one message read.
 * A message's receive time is its identity, so the helper sleeps after creating each one to keep
 * those times distinct. An RxBus subscription shows that every add posts a
 * MessageCacheChangedEvent. Robolectric resets application state for each test, so every test
 * starts with an empty cache and no stored timestamp.
 */
package com.belravel.nba.mobile.messagecentre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import org.robolectric.RuntimeEnvironment;

import com.belravel.common.android.util.RxBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

@RunWith(RobolectricTestRunner.class)
public class MessageCacheTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static Message message(String alert) throws InterruptedException {
        // The third argument, the action link, comes back inside the cached message's JSON payload
        // under "action", as the first test checks.
        Message message = Message.compatMessageFrom(alert, "tag", "yc://feature/NEWS", "", "NFL_NYG", "Title " + alert, 7);
        Thread.sleep(3); // each message gets its own receive time, which is its identity
        return message;
    }

    @Test
    public void addedMessagesComeBackNewestFirstAndEachAddIsAnnounced() throws Exception {
        List<Object> events = new ArrayList<>();
        // The listener is registered before any add, so both announcements land in events.
        Subscription subscription = RxBus.getInstance().register(MessageCacheChangedEvent.class, events::add);
        Message older = message("first");
        Message newer = message("second");

        MessageCache.addMessage(context, older);
        MessageCache.addMessage(context, newer);
        // Unsubscribing right after the adds stops the bus listener from outliving this test.
        subscription.unsubscribe();

        List<Message> cached = MessageCache.retrieveMessageList(context);
        assertEquals(2, cached.size());
        // "second" was created at least 3 ms after "first", so newest-first order puts it at index
        // 0.
        assertEquals("second", cached.get(0).getAlert());
        assertEquals("first", cached.get(1).getAlert());
        assertEquals("Title first", cached.get(1).getTitle());
        assertEquals("yc://feature/NEWS", new org.json.JSONObject(cached.get(1).getPayload()).getString("action"));
        assertEquals(2, events.size());
    }

    @Test
    public void clearEmptiesTheCacheAndTheTimestampDefaultsToZero() throws Exception {
        // Read before anything is stored, which relies on the fresh state for each test.
        assertEquals(0, MessageCache.retrieveTimestamp(context));
        MessageCache.storeTimestamp(context, 1234L);
        assertEquals(1234L, MessageCache.retrieveTimestamp(context));

        MessageCache.addMessage(context, message("one"));
        // The cache holds a message before clear runs, so the empty result afterwards comes from
        // clearing and not from the cache starting empty.
        MessageCache.clearMessageList(context);
        assertTrue(MessageCache.retrieveMessageList(context).isEmpty());
    }

    @Test
    public void markAsReadMarksTheCachedMessageWithTheSameReceiveTime() throws Exception {
        Message read = message("read");
        Message unread = message("unread");
        MessageCache.addMessage(context, read);
        MessageCache.addMessage(context, unread);

        // Index 1 of the newest-first list is the older "read" message. It is a copy freshly read
        // from the cache, so markAsRead has to find the cached entry by receive time, not by
        // object identity.
        MessageCache.markAsRead(context, MessageCache.retrieveMessageList(context).get(1));

        List<Message> cached = MessageCache.retrieveMessageList(context);
        assertEquals("unread", cached.get(0).getAlert());
        assertFalse(cached.get(0).isSeen());
        assertEquals("read", cached.get(1).getAlert());
        assertTrue(cached.get(1).isSeen());
    }
}
