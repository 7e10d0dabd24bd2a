/*
 * Runs the game push path on Robolectric. A push intent carrying a live game id goes through
 * BetterC2DMManager.onPushReceived, which returns whether the push was taken. The notification it
 * posts is then read back from the shadow NotificationManager. The tests set the static
 * registration and HAS_OPTED_IN state themselves before each push, because onPushReceived decides
 * by that state.
 */
package obreVia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import com.belravel.nba.mobile.c2dm.BetterC2DMManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LiveActivitiesHelperTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Every extra of a live game push; device_id names the device the push is for, and the second
     * test passes null here.
     */
    private static Intent gamePush(String deviceId) {
        return new Intent().putExtra("live_activity_game_id", "2024090800").putExtra("home_tricode", "NYG")
                .putExtra("away_tricode", "DAL").putExtra("status", "Q3 14-10").putExtra("device_id", deviceId);
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void aLiveGamePushForThisDeviceShowsInTheHomeTeamsColour() {
        // Registration comes before the push, which is then addressed to REGISTRATION_DEVICE_ID.
        BetterC2DMManager.onRegistered(app, "push-token-1");
        BetterC2DMManager.HAS_OPTED_IN = true;

        assertTrue(BetterC2DMManager.onPushReceived(gamePush(BetterC2DMManager.REGISTRATION_DEVICE_ID)));

        Notification shown = notifications().get(0);
        // The colour is the one expected for the home tricode, and the title puts the away team
        // first, as in DAL at NYG.
        assertEquals(Color.parseColor("#0B2265"), shown.color);
        assertEquals("DAL at NYG", shown.extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void pushesForAnotherDeviceOrAUserWithoutNotificationsShowNothing() {
        BetterC2DMManager.onRegistered(app, "push-token-1");
        BetterC2DMManager.HAS_OPTED_IN = true;
        // A push addressed to a different device id is not taken.
        assertFalse(BetterC2DMManager.onPushReceived(gamePush("another-device")));

        BetterC2DMManager.HAS_OPTED_IN = false;
        // With opt-in off, a push naming no device is still taken (true) but posts no
        // notification.
        assertTrue("taken, but not shown", BetterC2DMManager.onPushReceived(gamePush(null)));
        assertTrue(notifications().isEmpty());
        // An intent without live_activity_game_id is not a live game push, so onPushReceived
        // returns false.
        assertFalse("not a live game push", BetterC2DMManager.onPushReceived(new Intent().putExtra("alert", "Kickoff")));
    }

    @Test
    public void unknownTeamsAreGrey() {
        // A tricode with no colour of its own falls back to Color.GRAY; this check needs no
        // registration or opt-in.
        assertEquals(Color.GRAY, new LiveActivitiesHelper_impl(app).getPrimaryColorForTricode("XYZ"));
    }
}
