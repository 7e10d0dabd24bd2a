/*
 * Checks what the application sets up when it starts and what the home screen adds later: link
 * routes, SDK setup, settings and build flags, consent handling for Firebase Analytics, the
 * Facebook SDK and Gimbal, the beacon setting, onboarding, and this build's answers to the shared
 * app's questions. Each test works on Robolectric's application, cast to the app's own class.
 * Private state with no getter is read through TestSupport.field. Work that finishes off the main
 * thread is awaited with settleUntil.
 */
package com.belravel.nba.mobile.application;

import static com.belravel.nba.mobile.TestSupport.field;
import static com.belravel.nba.mobile.TestSupport.settleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.belravel.android.integrations.venuenext.VenueNextIntegration;
import com.belravel.common.android.activity.YinzActivity;
import com.belravel.common.android.consents.YCConsentManager;
import com.belravel.common.android.onboarding.modern.ModernOnboardingManager;
import com.belravel.common.android.util.YCUrl;
import com.belravel.common.integration.util.URLResolver;
import com.belravel.integrations.ticketmaster.TMConfigManager;
import com.belravel.nba.mobile.gamestats.GameStatsTabActivity;
import com.belravel.nba.mobile.gamestats.boxscore.BoxScoreActivity;
import com.belravel.nba.mobile.home.NBAHomeActivity;
import com.belravel.nba.mobile.media.news.NewsActivity;
import com.belravel.nba.mobile.onboarding.modern.ModernOnboardingActivity;
import com.belravel.nba.mobile.settings.application.CustomSettingsManager;
import com.belravel.nba.mobile.util.config.Config;
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver;
import com.belravel.nfl.giants.R;
import com.facebook.FacebookSdk;
import com.gimbal.android.Gimbal;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import verticalVideo.VerticalVideoActivity_Impl_nfl;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private final GiantsApplication app = (GiantsApplication) RuntimeEnvironment.getApplication();

    private Intent resolve(String url) {
        return YCUrlResolver.get().resolveUrl(new YCUrl(url), app, URLResolver.LaunchType.DO_NOT_LAUNCH);
    }

    /**
     * The beacon toggle is taken to be the last setting in the LOCATION group. A setting added
     * after it would change this lookup, and the cast throws if that last setting is not a boolean
     * one.
     */
    private CustomSettingsManager.CustomBooleanSetting beaconSetting() {
        List<CustomSettingsManager.CustomSetting> settings = CustomSettingsManager.getCustomSettings("LOCATION");
        return (CustomSettingsManager.CustomBooleanSetting) settings.get(settings.size() - 1);
    }

    @Test
    public void theAppStartsWhole() throws Exception {
        assertEquals(NewsActivity.class.getName(), resolve("yc://feature/NEWS").getComponent().getClassName());
        assertEquals(VerticalVideoActivity_Impl_nfl.class.getName(), resolve("yc://feature/STORIES?uuid=s1").getComponent().getClassName());
        assertEquals(R.color.team_primary, YinzActivity.STATUS_BAR_COLOR);
        assertEquals("giants", VenueNextIntegration.INSTANCE.getOrganizationName());
        assertTrue(FacebookSdk.isInitialized());
        assertEquals("Enable Beacon Communications", beaconSetting().title);
        assertTrue(Config.USE_HERO_PLAYER);
        assertFalse(Config.USE_REDESIGN_FEATURE_PAGES);
        // Without Gimbal consent, the app's private gimbal field is expected to stay null at
        // start.
        assertNull("no Gimbal without consent", field(app, "gimbal"));
        // The vendor config arrives off the main thread, so the test waits for it before reading
        // its attraction id.
        settleUntil(() -> TMConfigManager.getConfig() != null);
        assertEquals("K8vZ9171o57", TMConfigManager.getConfig().attractionId);
        // The CRASH feature must throw while resolving. If nothing is thrown, the AssertionError
        // is an Error rather than a RuntimeException, so it escapes the catch and fails the test.
        try {
            resolve("yc://feature/CRASH");
            throw new AssertionError("the crash feature must crash");
        } catch (RuntimeException expected) {
            assertTrue(expected.getMessage().contains("CRASH"));
        }
    }

    @Test
    public void theHomeScreenRegistersItsIntegrationsAndOpensTheLaunchBox() {
        // Before the home screen registers its integrations, the UNITY link resolves to null.
        assertNull(resolve("yc://feature/UNITY"));
        // A launch box id set before the home screen starts should make it open that box's stats
        // screen with the id as an extra, and then clear the static.
        NBAHomeActivity.LAUNCH_BOX_ID = "2024090800";

        NBAHomeActivity home = Robolectric.buildActivity(NBAHomeActivity.class).setup().get();

        Intent box = shadowOf(home).getNextStartedActivity();
        if (ModernOnboardingActivity.class.getName().equals(box.getComponent().getClassName())) {
            box = shadowOf(home).getNextStartedActivity(); // onboarding opens over it once its config is there
        }
        assertEquals(GameStatsTabActivity.class.getName(), box.getComponent().getClassName());
        assertEquals("2024090800", box.getStringExtra("YinzMenuActivity id param"));
        assertNull(NBAHomeActivity.LAUNCH_BOX_ID);
        assertEquals(UnityPlayerActivity.class.getName(), resolve("yc://feature/UNITY").getComponent().getClassName());
        assertNotNull(resolve("yc://feature/YINZ_VR"));
        assertNotNull(resolve("yc://feature/TM_RETAIL"));
        assertNotNull(resolve("yc://feature/TM_PRE_RETAIL"));
    }

    @Test
    public void aConsentUpdateAppliesFirebaseFacebookAndGimbal() throws Exception {
        YCConsentManager consents = YCConsentManager.getInstance(app);
        consents.setConsentStatus(YCConsentManager.FIREBASE_ANALYTICS, true);
        consents.setConsentStatus(YCConsentManager.FACEBOOK, true);
        consents.setConsentStatus(YCConsentManager.GIMBAL, true);
        assertEquals(true, field(FirebaseAnalytics.getInstance(app), "collectionEnabled"));
        assertEquals(true, field(FacebookSdk.class, "autoLogAppEventsEnabled"));
        assertNotNull(field(app, "gimbal"));

        // Withdrawing consent is expected to drop the Gimbal instance and turn Facebook
        // auto-logging off again.
        consents.setConsentStatus(YCConsentManager.GIMBAL, false);
        consents.setConsentStatus(YCConsentManager.FACEBOOK, false);
        assertNull(field(app, "gimbal"));
        assertEquals(false, field(FacebookSdk.class, "autoLogAppEventsEnabled"));
    }

    @Test
    public void theBeaconSettingTurnsGimbalOnAndOffWithConsent() throws Exception {
        // Fine location is granted and Gimbal consent given first, so turning the setting on is
        // allowed to start Gimbal.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        YCConsentManager.getInstance(app).setConsentStatus(YCConsentManager.GIMBAL, true);
        CustomSettingsManager.CustomBooleanSetting setting = beaconSetting();
        assertFalse(setting.getValue());

        // setValue is expected to return the state the setting actually takes: true once Gimbal
        // has started, false after it is turned off.
        assertTrue(setting.setValue(true));
        assertTrue(Gimbal.isStarted());
        assertTrue(setting.getValue());

        assertFalse(setting.setValue(false));
        assertFalse(Gimbal.isStarted());
        assertFalse(setting.getValue());
    }

    @Test
    public void withoutConsentTheBeaconSettingStaysOffAndAsksForIt() {
        NBAHomeActivity home = Robolectric.buildActivity(NBAHomeActivity.class).setup().get();
        // Checks that the app has recorded the home screen as its current activity before the
        // setting is tried.
        assertSame(home, app.getCurrentActivity());

        // Without Gimbal consent the setting refuses to turn on. It returns false, Gimbal stays
        // stopped, and an alert dialog is expected to be showing.
        assertFalse(beaconSetting().setValue(true));

        assertFalse(Gimbal.isStarted());
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void theHomeScreenShowsOnboardingWhenItsConfigArrivesUntilItsPagesAreSeen() throws Exception {
        // The holder outlives each test's app: the home screen opens before this app's configuration arrives.
        ModernOnboardingManager.getInstance().setValue(null);
        // The home screen is built while the onboarding holder is empty, so onboarding can only
        // open later, when the config arrives.
        Robolectric.buildActivity(NBAHomeActivity.class).setup();
        // init loads the onboarding config from the app's configured base url off the main thread,
        // and settleUntil waits until the holder has a value.
        ModernOnboardingManager.init(app, app.getString(R.string.config_base_url));
        settleUntil(() -> ModernOnboardingManager.getInstance().getValue() != null);
        // The app is expected to hand out the same config object that the manager holds.
        assertSame(ModernOnboardingManager.getInstance().getValue(), app.provideInstance());
        Intent onboarding = shadowOf(app).getNextStartedActivity();
        assertEquals(ModernOnboardingActivity.class.getName(), onboarding.getComponent().getClassName());

        // Running the onboarding screen through setup is expected to count its pages as seen, so
        // the app stops asking for onboarding.
        Robolectric.buildActivity(ModernOnboardingActivity.class, onboarding).setup();

        assertFalse(app.onboardingNeedsShown());
    }

    @Test
    public void theAppAnswersForThisNflBuild() {
        // Each answer is a fixed choice of this build, except hideHeadlineArea, which depends on
        // its argument: it hides at 0 but not at 2.
        assertSame(NBAHomeActivity.class, app.getHomeActivityClass());
        assertSame(BoxScoreActivity.class, app.getBoxScoreActivityClass());
        assertTrue(app.includeScheduleDownloadOnCalendarActivity());
        assertTrue(app.includeScheduelDownloadOnScheduleActivity());
        assertFalse(app.noTabsOnPlayerStatsPage());
        assertFalse(app.useStandingsDivider());
        assertEquals("NEXT", app.getSSOPasswordNextButtonText());
        assertTrue(app.hideHeadlineArea(0));
        assertFalse(app.hideHeadlineArea(2));
        assertFalse(app.showAllGamesInHomeFragment());
    }
}
