/*
 * Checks how the app wires in the concessions SDK, with consent as the switch. While consent is
 * granted, the concessions feature link resolves to the menu host screen. The SDK also takes the
 * team colour, the push token, the sign-in ticket and pushes marked as its own. Without consent
 * the link opens nothing and a prompt is shown, and revoking consent takes the push interceptor
 * and the SDK's analytics callbacks away again.
 */
package com.belravel.nba.mobile.ynzconcessions;

import static com.belravel.nba.mobile.TestSupport.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.belravel.common.android.analytics.AnalyticsAction;
import com.belravel.common.android.analytics.AnalyticsManager;
import com.belravel.common.android.consents.YCConsentManager;
import com.belravel.common.android.util.RxBus;
import com.belravel.common.android.util.YCUrl;
import com.belravel.common.integration.util.URLResolver;
import com.belravel.concessions.ConcessionsSDK;
import com.belravel.concessions.ui.MenuFragment;
import com.belravel.nba.mobile.accounts.BelravelAccountManager;
import com.belravel.nba.mobile.accounts.events.UserSSOEvent;
import com.belravel.nba.mobile.c2dm.BetterC2DMManager;
import com.belravel.nba.mobile.home.NBAHomeActivity;
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver;
import com.belravel.nfl.giants.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConcessionsIntegrationTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Stores the consent for the concessions key; the tests set it before anything that reads it.
     */
    private void consent(boolean granted) {
        YCConsentManager.getInstance(app).setConsentStatus(YCConsentManager.BELRAVEL_CONCESSIONS, granted);
    }

    private Intent concessionsLink(Context context) {
        // DO_NOT_LAUNCH returns the resolved intent, or null, instead of starting anything, so the
        // tests can inspect it.
        return YCUrlResolver.get().resolveUrl(new YCUrl("yc://feature/CONCESSIONS"), context, URLResolver.LaunchType.DO_NOT_LAUNCH);
    }

    private static Intent push(String source) {
        // Only the source extra varies between pushes; it decides whether the SDK claims one.
        return new Intent().putExtra("source", source).putExtra("title", "Order ready").putExtra("body", "Pick up at stand 114");
    }

    @Test
    public void withConsentTheConcessionsLinkOpensTheHostScreenInTeamColours() {
        consent(true);
        Intent intent = concessionsLink(app);
        assertEquals(ConcessionsIntegration.ConcessionsMenuActivity.class.getName(), intent.getComponent().getClassName());
        // The host screen is told by an extra which SDK fragment class to show.
        assertSame(MenuFragment.class, intent.getSerializableExtra(ConcessionsIntegration.ConcessionsMenuActivity.FRAGMENT_CLASS_KEY));
        assertEquals(ContextCompat.getColor(app, R.color.team_primary), ConcessionsSDK.getInstance().getPrimaryColor());
    }

    @Test
    public void withoutConsentTheLinkAsksForItAndOpensNothing() {
        // Without consent a real activity is used, since the consent prompt is a dialog shown over
        // it.
        NBAHomeActivity home = Robolectric.buildActivity(NBAHomeActivity.class).setup().get();
        assertNull(concessionsLink(home));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void theHostScreenShowsTheSdkScreenAndReportsItsPageView() {
        consent(true);
        // A session has to be started for the page view to be recorded in its action list.
        AnalyticsManager.startSession(app);
        ConcessionsIntegration.ConcessionsMenuActivity host =
                Robolectric.buildActivity(ConcessionsIntegration.ConcessionsMenuActivity.class, concessionsLink(app)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        Fragment fragment = host.getSupportFragmentManager().findFragmentById(R.id.com_belravel_concessions_ui_fragment_container);
        assertTrue(fragment instanceof MenuFragment);
        // The menu's second child reads as a guest order because no one is signed in.
        assertEquals("Ordering as a guest", ((TextView) ((android.view.ViewGroup) fragment.requireView()).getChildAt(1)).getText().toString());
        List<AnalyticsAction> actions = AnalyticsManager.currentSession.actions;
        // The page view is checked as the session's last action, with "menu" as its minor name.
        assertEquals(AnalyticsAction.ActionType.PAGE_VIEW.toString(), actions.get(actions.size() - 1).type);
        assertEquals("menu", actions.get(actions.size() - 1).minor);
    }

    @Test
    public void thePushTokenAndTheSignInReachTheSdk() throws Exception {
        consent(true);
        BetterC2DMManager.onRegistered(app, "push-token-1");
        // The registered push token is expected to reach the SDK's pushNotificationsToken field.
        assertEquals("push-token-1", field(ConcessionsSDK.getInstance(), "pushNotificationsToken"));

        // commit() writes the ticket before the sign-in event is posted, so the SDK can pick it up
        // on a sign-in; a sign-out event clears it again.
        app.getSharedPreferences(BelravelAccountManager.PREFERENCES_FILE_NAME, Context.MODE_PRIVATE).edit()
                .putString(BelravelAccountManager.PREFERENCE_ACCESS_TICKET, "access-1").commit();
        RxBus.getInstance().post(new UserSSOEvent(true));
        assertEquals("access-1", ConcessionsSDK.getInstance().getBelraVelSSOTicket());
        RxBus.getInstance().post(new UserSSOEvent(false));
        assertNull(ConcessionsSDK.getInstance().getBelraVelSSOTicket());
    }

    @Test
    public void theSdksPushesAreShownWithTheAppIconWhileConsented() throws Exception {
        consent(true);
        // onPushReceived returns false for a push from another source and true for one marked
        // concessions, which is then shown as a notification with the app's push icon.
        assertFalse("not the SDK's", BetterC2DMManager.onPushReceived(push("news")));
        assertTrue(BetterC2DMManager.onPushReceived(push("concessions")));

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(com.belravel.nba.mobileapp.R.drawable.app_push, shown.getSmallIcon().getResId());

        // The interceptor list is read once, so the check after revoking consent sees the
        // interceptor removed from that same list.
        List<?> interceptors = (List<?>) field(BetterC2DMManager.class, "pushInterceptors");
        assertTrue(interceptors.contains(field(ConcessionsIntegration.class, "pushInterceptor")));
        consent(false);
        assertFalse(interceptors.contains(field(ConcessionsIntegration.class, "pushInterceptor")));
        assertNull(ConcessionsSDK.getInstance().getAnalyticsCallbacks());
    }
}
