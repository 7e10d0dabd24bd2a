/*
 * Robolectric tests of the beacon integration held by the application. They check that visits and
 * communications reach analytics, that communications are listed in the message centre and open
 * their links, and that the dialog and onboarding opt-ins decide when Gimbal starts. Private
 * listeners and registries are reached through the field helper, and before each test beacon
 * consent is granted and the analytics session is cleared.
 */
package com.belravel.common.gimbalv2integration;

import static com.belravel.nba.mobile.TestSupport.field;
import static com.belravel.nba.mobile.TestSupport.settleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belravel.common.android.analytics.AnalyticsAction;
import com.belravel.common.android.analytics.AnalyticsManager;
import com.belravel.common.android.bus.Bus;
import com.belravel.common.android.bus.events.LocationPermissionAvailableEvent;
import com.belravel.common.android.consents.YCConsentManager;
import com.belravel.common.integration.util.URLResolver;
import com.belravel.nba.mobile.application.GiantsApplication;
import com.belravel.nba.mobile.home.NBAHomeActivity;
import com.belravel.nba.mobile.messagecentre.MessageCenterActivity;
import com.belravel.nba.mobile.media.news.NewsActivity;
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver;
import com.belravel.nfl.giants.R;
import com.gimbal.android.Communication;
import com.gimbal.android.CommunicationListener;
import com.gimbal.android.CommunicationManager;
import com.gimbal.android.Gimbal;
import com.gimbal.android.Place;
import com.gimbal.android.PlaceEventListener;
import com.gimbal.android.PlaceManager;
import com.gimbal.android.Visit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GimbalV2IntegrationTest {

    /**
     * The application whose private gimbal field holds the integration most tests use.
     */
    private final GiantsApplication app = (GiantsApplication) RuntimeEnvironment.getApplication();
    private GimbalV2Integration gimbal;

    @Before
    public void consentToBeacons() throws Exception {
        // Consent is granted before the integration is read from the application's field; clearing
        // currentSession drops actions recorded by earlier tests.
        YCConsentManager.getInstance(app).setConsentStatus(YCConsentManager.GIMBAL, true);
        gimbal = (GimbalV2Integration) field(app, "gimbal");
        AnalyticsManager.currentSession = null;
    }

    /**
     * Reads the last entry, so at least one action must be recorded after setup.
     */
    private AnalyticsAction lastAction() {
        List<AnalyticsAction> actions = AnalyticsManager.currentSession.actions;
        return actions.get(actions.size() - 1);
    }

    @Test
    public void visitsGoToAnalytics() throws Exception {
        // The listener is taken from the integration's private field and called directly, as
        // Gimbal would on entering and leaving a place.
        PlaceEventListener places = (PlaceEventListener) field(gimbal, "placeEventListener");
        Visit visit = new Visit(new Place("p1", "Stadium"));

        places.onVisitStart(visit);
        assertEquals("BEACON_PLACE_ENTER", lastAction().type);
        // The place id "p1" is expected in the action's minor field.
        assertEquals("p1", lastAction().minor);
        places.onVisitEnd(visit);
        assertEquals("BEACON_PLACE_EXIT", lastAction().type);
    }

    @Test
    public void communicationsAreListedInTheMessageCentreAndATapOpensTheirLink() throws Exception {
        CommunicationListener communications = (CommunicationListener) field(gimbal, "communicationListener");
        Communication welcome = new Communication("c1", "Welcome", "Enjoy the game", "yc://feature/NEWS");

        // Presenting a communication both records an analytics action and stores the communication
        // for the message centre checked below.
        communications.presentNotificationForCommunications(Collections.singletonList(welcome), new Visit(new Place("p1", "Stadium")));

        assertEquals("BEACON_COMMUNICATION", lastAction().type);
        // The resolver is asked only for the intent, which is then used to build the message
        // centre activity here.
        Intent centre = YCUrlResolver.get().intentForUrl("yc://feature/MESSAGE_CENTER", app, URLResolver.LaunchType.DO_NOT_LAUNCH);
        RecyclerView list = Robolectric.buildActivity(MessageCenterActivity.class, centre).setup().get().findViewById(R.id.message_list);
        // The list fills after setup, so the test waits until it has at least one row.
        settleUntil(() -> list.getChildCount() > 0);
        View row = list.getChildAt(0);
        assertEquals("Welcome", ((TextView) row.findViewById(R.id.alert)).getText().toString());
        // An unread communication shows its alert icon; after the tap, the same row is expected to
        // hide it.
        assertEquals(View.VISIBLE, row.findViewById(R.id.icon_alert).getVisibility());

        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(NewsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("read", View.INVISIBLE, list.getChildAt(0).findViewById(R.id.icon_alert).getVisibility());
    }

    @Test
    public void aTappedNotificationOpensItsLinkOrTheMessageCentre() throws Exception {
        CommunicationListener communications = (CommunicationListener) field(gimbal, "communicationListener");

        // Two tapped communications: one with a news link and one with an empty link.
        communications.onNotificationClicked(Arrays.asList(new Communication("c1", "News", "", "yc://feature/NEWS"),
                new Communication("c2", "Hello", "", "")));

        // The message centre, opened for the empty-link communication, is expected to start before
        // the news screen, even though that communication comes second in the list.
        assertEquals("the most recent first", MessageCenterActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        Intent news = shadowOf(app).getNextStartedActivity();
        assertEquals(NewsActivity.class.getName(), news.getComponent().getClassName());
        // The news intent is expected to carry this flag set to true.
        assertTrue(news.getBooleanExtra("Yinz Menu Activity is low level feature", false));
        assertEquals("BEACON_CLICKTHROUGH", lastAction().type);
    }

    @Test
    public void aPromptedUserWhoEnablesIsOptedInAndGimbalStarts() {
        // Location permission is granted first so that a positive answer can start Gimbal.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // A separate integration from the application's own, set to opt in through a dialog; -1 is
        // passed as the prompt's third resource.
        GimbalV2Integration prompted = new GimbalV2Integration();
        prompted.init(new GimbalV2Integration.IntegrationParams.Builder()
                .withApiKey("giants-beacons")
                .withApplication(app)
                .withUrlResolver(YCUrlResolver.get())
                .useDialogPromptOptIn(android.R.string.dialog_alert_title, android.R.string.ok, -1)
                .withNotificationIcon(android.R.drawable.stat_notify_more)
                .build());
        NBAHomeActivity home = Robolectric.buildActivity(NBAHomeActivity.class).setup().get();

        // onCreate with the home activity shows the prompt; the user counts as opted out until the
        // positive button is pressed.
        prompted.onCreate(null, home);
        AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(prompt);
        assertFalse(prompted.isOptedIn());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets work posted by the click run before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(prompted.isOptedIn());
        assertTrue(prompted.optInRequestAcknowledged());
        assertTrue(Gimbal.isStarted());
        assertEquals("BEACON_OPT_IN", lastAction().type);
    }

    @Test
    public void anOnboardingOptInStartsGimbalOnlyOnceOptedIn() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Gimbal is stopped first, so the start asserted below comes from this test.
        Gimbal.stop();
        NBAHomeActivity home = Robolectric.buildActivity(NBAHomeActivity.class).setup().get();
        assertFalse("not opted in yet", Gimbal.isStarted());

        // The start is checked only after onCreate, not after optIn alone.
        gimbal.optIn();
        gimbal.onCreate(null, home);
        assertTrue(Gimbal.isStarted());

        gimbal.optOut();
        // optOut followed by disable is expected to clear the opt-in and stop Gimbal.
        gimbal.disable();
        assertFalse(gimbal.isOptedIn());
        assertFalse(Gimbal.isStarted());

        gimbal.optIn();
        gimbal.onCreate(null, home);
        assertTrue(Gimbal.isStarted());
        // After opting in twice, each listener must appear exactly once in its manager's listener
        // list; a count of 2 would mean that re-enabling registered the listener again.
        assertEquals("visits heard again, once", 1, Collections.frequency((List<?>) field(PlaceManager.getInstance(), "listeners"), field(gimbal, "placeEventListener")));
        assertEquals(1, Collections.frequency((List<?>) field(CommunicationManager.getInstance(), "listeners"), field(gimbal, "communicationListener")));
    }

    @Test
    public void aLocationPermissionStartsGimbalOnlyForAUserWhoOptedIn() throws Exception {
        Field stickyBus = Bus.class.getDeclaredField("stickyBus");
        stickyBus.setAccessible(true);
        stickyBus.set(null, null); // so that earlier tests' integrations don't hear this one's events
        Gimbal.stop();
        GimbalV2Integration onboarding = new GimbalV2Integration();
        onboarding.init(new GimbalV2Integration.IntegrationParams.Builder()
                .withApiKey("giants-beacons")
                .withApplication(app)
                .useOnboardingOptIn()
                .withNotificationIcon(android.R.drawable.stat_notify_more)
                .build());

        // The first permission event comes before the opt-in and must leave Gimbal stopped; the
        // same event after optIn starts it.
        Bus.getBus(true).post(new LocationPermissionAvailableEvent(true));
        assertFalse(Gimbal.isStarted());
        onboarding.optIn();
        Bus.getBus(true).post(new LocationPermissionAvailableEvent(true));
        assertTrue(Gimbal.isStarted());
    }

    @Test
    public void anotherConsentUpdateKeepsTheIntegrationThere() throws Exception {
        // A second consent grant must not replace the integration: the application's field must
        // still hold the same instance, which is checked by identity.
        YCConsentManager.getInstance(app).setConsentStatus(YCConsentManager.GIMBAL, true);
        assertSame(gimbal, field(app, "gimbal"));
    }
}
