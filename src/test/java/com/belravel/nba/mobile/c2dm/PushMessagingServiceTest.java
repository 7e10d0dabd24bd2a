/*
 * Feeds pushes and tokens straight into the messaging service and checks where each one goes. With
 * concessions consent, a new token reaches the concessions SDK. A live game push becomes its own
 * notification and skips the message cache. Any other push is cached for the message centre and
 * notified with a tap that opens its action link. Notifications are read back from the shadow
 * NotificationManager.
 */
package com.belravel.nba.mobile.c2dm;

import static com.belravel.nba.mobile.TestSupport.field;
import static com.belravel.nba.mobile.TestSupport.settleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belravel.common.android.consents.YCConsentManager;
import com.belravel.common.android.util.YCUrl;
import com.belravel.common.integration.util.URLResolver;
import com.belravel.concessions.ConcessionsSDK;
import com.belravel.nba.mobile.home.NBAHomeActivity;
import com.belravel.nba.mobile.messagecentre.MessageCache;
import com.belravel.nba.mobile.messagecentre.MessageCenterActivity;
import com.belravel.nba.mobile.scores.ScoresActivity;
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver;
import com.belravel.nfl.giants.R;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PushMessagingServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * create() runs the service's onCreate, so its callbacks can be called directly without a real
     * push host.
     */
    private final PushMessagingService service = Robolectric.buildService(PushMessagingService.class).create().get();

    /** A push as the host hands it: its data, key after value. */
    private static RemoteMessage push(String... keysAndValues) {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return new RemoteMessage(data);
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void aNewTokenReachesTheConcessionsSdk() throws Exception {
        // Concessions consent is given first; the token is then read back from the SDK's private
        // field.
        YCConsentManager.getInstance(app).setConsentStatus(YCConsentManager.BELRAVEL_CONCESSIONS, true);
        service.onNewToken("push-token-2");
        assertEquals("push-token-2", field(ConcessionsSDK.getInstance(), "pushNotificationsToken"));
    }

    @Test
    public void aLiveGamePushIsTakenByItsInterceptorAndNotCached() {
        service.onNewToken("push-token-1");
        service.onMessageReceived(push("live_activity_game_id", "2024090800", "home_tricode", "NYG", "away_tricode", "DAL"));

        // The title is expected to be the away tricode, "at", then the home tricode.
        assertEquals("DAL at NYG", notifications().get(0).extras.getString(Notification.EXTRA_TITLE));
        // Because its interceptor takes it, the live push must leave the message list empty.
        assertTrue(MessageCache.retrieveMessageList(app).isEmpty());
    }

    @Test
    public void anyOtherPushLandsInTheMessageCentreAndItsNotificationOpensItsLink() throws Exception {
        service.onMessageReceived(push("title", "Kickoff", "alert", "The game is on", "action", "yc://feature/SCORES"));

        // The notification's PendingIntent holds the intent a tap would send. The home screen is
        // built from it and should go on to the push's action link.
        Intent tapped = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
        Robolectric.buildActivity(NBAHomeActivity.class, tapped).setup();
        List<String> opened = new ArrayList<>(); // onboarding may open over it
        // Every started activity is drained, so the scores screen is found wherever it falls in
        // the order.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            opened.add(next.getComponent().getClassName());
        }
        assertTrue(opened.contains(ScoresActivity.class.getName()));

        Intent centre = YCUrlResolver.get().resolveUrl(new YCUrl("yc://feature/MESSAGE_CENTER"), app, URLResolver.LaunchType.DO_NOT_LAUNCH);
        RecyclerView list = Robolectric.buildActivity(MessageCenterActivity.class, centre).setup().get().findViewById(R.id.message_list);
        // The message list fills off the main thread, so the test waits for its first row.
        settleUntil(() -> list.getChildCount() > 0);
        assertEquals("Kickoff", ((TextView) list.getChildAt(0).findViewById(R.id.alert)).getText().toString());
        assertEquals("The game is on", ((TextView) list.getChildAt(0).findViewById(R.id.description)).getText().toString());
    }
}
