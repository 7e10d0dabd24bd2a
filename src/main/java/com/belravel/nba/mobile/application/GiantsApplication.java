/*
 * Sets up one team app on top of the shared base application. After the base onCreate has loaded
 * config, Firebase and the URL resolver, it starts VenueNext, modern onboarding, the Facebook SDK
 * and Ticketmaster config, and with consent a Gimbal proximity integration. The gimbal field is
 * the shared state: initGimbal creates and registers it, updateThirdPartyAnalytics creates it when
 * Gimbal consent arrives and tears it down when consent is gone, and the beacon settings toggle
 * reads and changes it. Onboarding queries go to the ModernOnboardingManager instance, which may
 * be absent.
 */
package com.belravel.nba.mobile.application;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.MutableContextWrapper;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.facebook.FacebookSdk;
import com.belravel.android.integrations.venuenext.VenueNextIntegration;
import com.belravel.common.android.consents.YCConsentManager;
import com.belravel.common.android.integrations.ProximityIntegrationManager;
import com.belravel.common.android.onboarding.interfaces.OnboardingConfig;
import com.belravel.common.android.onboarding.interfaces.ProvideOnboardingConfig;
import com.belravel.common.android.onboarding.modern.ModernOnboardingManager;
import com.belravel.common.gimbalv2integration.GimbalV2Integration;
import com.belravel.integrations.ticketmaster.IgniteIntegration;
import com.belravel.integrations.ticketmaster.TMConfigManager;
import com.belravel.nba.mobile.c2dm.BetterC2DMManager;
import com.belravel.nba.mobile.onboarding.modern.ModernOnboardingActivity;
import com.belravel.nba.mobile.settings.application.CustomSettingsManager;
import com.belravel.nba.mobile.util.config.Config;
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver;
import com.belravel.nba.mobile.video.VideoService;
import com.belravel.nfl.giants.R;

import java.util.HashMap;

public class GiantsApplication extends NBAMobileApplication implements ProvideOnboardingConfig {

    /**
     * Null until Gimbal consent exists; set by initGimbal and set back to null by
     * updateThirdPartyAnalytics when consent is withdrawn.
     */
    private GimbalV2Integration gimbal;
    /**
     * Hides the base class's static field of the same name; this onCreate assigns this one, and
     * the base onCreate assigns its own.
     */
    public static HashMap<String, String> inlineVideosViewed;

    @Override
    public void onCreate() {
        inlineVideosViewed = new HashMap<>();
        // Must run before the Gimbal and Ticketmaster steps: the base onCreate calls
        // YCUrlResolver.init, and gimbalParams passes YCUrlResolver.get() to the integration.
        super.onCreate();
        // The push icon comes from the shared mobileapp resources, the stop icon from this app's
        // own resources.
        VideoService.APP_ICON_ID = com.belravel.nba.mobileapp.R.drawable.app_push;
        VideoService.STOP_ICON_ID = R.drawable.icon_stop;

        // Initialize VenueNext
        VenueNextIntegration.INSTANCE.initVenueNext(getString(R.string.vn_organization_name), getString(R.string.vn_team_instance_name), this);
        // The manager is read back through ModernOnboardingManager.getInstance() by the onboarding
        // methods below.
        ModernOnboardingManager.init(this, getString(R.string.config_base_url));
        // Guarded so a second initialization is skipped; whether auto-init and app event logging
        // run is decided later by updateThirdPartyAnalytics from Facebook consent.
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(this); // Initialize the Facebook SDK
        }

        // Without Gimbal consent at startup no integration is built here; one is created later
        // when a consent update reaches updateThirdPartyAnalytics with consent given.
        if (YCConsentManager.getInstance(this).getGimbalConsentStatus()) {
            initGimbal(this);
        }

        // Registered whether or not consent exists, since the toggle handles a null gimbal.
        setUpCustomSettingsGimbal(this);
        // Ticketmaster config shares the base URL used for onboarding and takes the team primary
        // color.
        TMConfigManager.init(getString(R.string.config_base_url), getString(R.string.TM_CONFIG), ContextCompat.getColor(this, R.color.team_primary), "");
        IgniteIntegration.initIgniteIntegration(new MutableContextWrapper(this));

        // Assigned last, after the base onCreate and its config load, so any value those left in
        // these static flags is replaced.
        Config.USE_HERO_PLAYER = true;
        Config.USE_REDESIGN_FEATURE_PAGES = false;
    }

    /**
     * Each call builds a new integration and registers it with the proximity manager.
     */
    private void initGimbal(Application application) {
        Log.i("JetsApp", "initGimbal");

        // Overwrites the field; updateThirdPartyAnalytics calls this only when gimbal is null.
        gimbal = new GimbalV2Integration();
        gimbal.init(gimbalParams(application));
        ProximityIntegrationManager.addIntegration(gimbal);
    }

    /**
     * The integration's params. The push registration key comes from stored preferences and is an
     * empty string when none was saved.
     */
    private GimbalV2Integration.IntegrationParams gimbalParams(Application application) {
        // Reads the push registration key from the private preferences file named by
        // BetterC2DMManager's constants.
        SharedPreferences p = application.getSharedPreferences(BetterC2DMManager.PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
        String registrationKey = p.getString(BetterC2DMManager.PREFERENCE_REGISTRATION_KEY, "");

        // Every build uses onboarding opt-in, and the notification icon matches
        // VideoService.APP_ICON_ID set in onCreate.
        return new GimbalV2Integration.IntegrationParams.Builder()
                .withApiKey(application.getString(R.string.gimbal_api_key))
                .withApplication(application)
                .useOnboardingOptIn()
                .withUrlResolver(YCUrlResolver.get())
                .withNotificationRegistrationKey(registrationKey)
                .withNotificationIcon(com.belravel.nba.mobileapp.R.drawable.app_push)
                .build();
    }

    /**
     * Adds an ON/OFF boolean setting to the LOCATION group; the anonymous class shares the gimbal
     * field with the consent logic, so its state follows consent changes.
     */
    private void setUpCustomSettingsGimbal(Application app) {
        CustomSettingsManager.addCustomSetting("LOCATION", new CustomSettingsManager.CustomBooleanSetting("Enable Beacon Communications", CustomSettingsManager.CustomSetting.CustomType.ONOFF) {
            @Override
            public void loadSetting() {
                // Reads as on only when an integration exists and reports opted in, so after
                // consent is withdrawn and gimbal is nulled the toggle shows off.
                currentSettingValue = gimbal != null && gimbal.isOptedIn();
            }

            @Override
            public void saveSetting() {
                // Changes the integration only when one exists and Gimbal consent is given; any
                // other save goes to the consent popup instead.
                if (gimbal != null && YCConsentManager.getInstance(app).getGimbalConsentStatus()){
                    if (!currentSettingValue) {
                        // Turning off unregisters from the proximity manager before opting out and
                        // disabling, the reverse order of the on path below.
                        ProximityIntegrationManager.removeIntegration(gimbal);
                        gimbal.acknowledgeOptInRequest();
                        gimbal.optOut();
                        gimbal.disable();
                    } else {
                        // Turning the toggle back on rebuilds the params as initGimbal does.
                        gimbal.init(gimbalParams(app));
                        ProximityIntegrationManager.addIntegration(gimbal);
                        gimbal.acknowledgeOptInRequest();
                        gimbal.optIn();
                        gimbal.enable();
                    }
                }else {
                    // Example: with no Gimbal consent, switching the toggle on shows the consent
                    // popup over the current activity and forces the value back to false, so the
                    // switch stays off until consent is given.
                    YCConsentManager.getInstance(app).showPopUp(GiantsApplication.this.getCurrentActivity());
                    currentSettingValue = false;
                }

            }
        });
    }

    @Override
    public boolean onboardingNeedsShown() {
        // The manager instance can be null, in which case no onboarding is reported.
        ModernOnboardingManager omm = ModernOnboardingManager.getInstance().getValue();
        if(omm == null){
            return false;
        }
        return omm.hasOnBoardingPagesToShow();
    }

    @Override
    public Intent getOnboardingIntent(Context context) {
        // Replaces the base class's OnboardingActivity intent with the modern onboarding screen.
        return ModernOnboardingActivity.createIntent(context);
    }

    @Override
    public OnboardingConfig provideInstance() {
        // May return null; the base onboardingNeedsShown checks for that.
        return ModernOnboardingManager.getInstance().getValue();
    }

    @Override
    public void updateThirdPartyAnalytics(Context context) {
        // The base call first applies Firebase Analytics and Crashlytics consent.
        super.updateThirdPartyAnalytics(context);
        // With Facebook consent, auto-init is switched on and the SDK is fully initialized.
        if (YCConsentManager.getInstance(context).getFacebookConsentStatus()) {
            FacebookSdk.setAutoInitEnabled(true);
            FacebookSdk.fullyInitialize();
        }
        // App event logging follows Facebook consent whenever the SDK is initialized, so withdrawn
        // consent turns logging off, though auto-init stays as it was set.
        if (FacebookSdk.isInitialized()) {
            FacebookSdk.setAutoLogAppEventsEnabled(YCConsentManager.getInstance(context).getFacebookConsentStatus());
        }
        // With consent, a consent update builds and registers an integration unless one is there.
        // Without consent, the existing one is unregistered, opted out, disabled and dropped, so
        // the toggle reads as off.
        if (YCConsentManager.getInstance(context).getGimbalConsentStatus()){
            if (gimbal == null) {
                initGimbal(this);
            }
        }else if (gimbal != null){
            ProximityIntegrationManager.removeIntegration(gimbal);
            gimbal.optOut();
            gimbal.disable();
            // After this, a later consent grant passes the null check above and builds a fresh
            // integration through initGimbal.
            gimbal = null;
        }
    }
}
