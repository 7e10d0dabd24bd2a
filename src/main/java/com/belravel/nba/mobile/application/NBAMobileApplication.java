/*
 * Base Application for the league and team apps, holding shared startup and the app-type answers
 * to the BaseApplication hooks. Static config loads when the class loads. onCreate then starts
 * third-party managers, subscribes to consent updates, initializes ads and consent-gated Firebase,
 * and builds the YCUrlResolver from the home and box score activity classes. It then starts
 * geofencing, concessions and live activities. Consent changes arrive on the RxBus and go to
 * updateThirdPartyAnalytics, which subclasses extend. Most feature answers come from Config's
 * app-type checks, and getHomeActivityClass, shouldEnableCrashlyitcs and unitTestGatedInit are
 * hooks that subclasses can override.
 */
package com.belravel.nba.mobile.application;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Build;
import android.util.Log;
import android.widget.TextView;

import com.google.android.gms.ads.MobileAds;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.belravel.common.android.activity.YinzActivity;
import com.belravel.common.android.analytics.ThirdPartyAnalyticsInterface;
import com.belravel.common.android.application.BaseApplication;
import com.belravel.common.android.consents.YCConsentManager;
import com.belravel.common.android.consents.events.YCConsentUpdate;
import com.belravel.common.android.onboarding.interfaces.ProvideOnboardingConfig;
import com.belravel.common.android.thirdparty.YinzThirdPartyIntegrationManager;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.RxBus;
import com.belravel.nba.mobile.gamestats.GameStatsTabActivity;
import com.belravel.nba.mobile.gamestats.boxscore.BoxScoreActivity;
import com.belravel.nba.mobile.geofence.GeofenceManager;
import com.belravel.nba.mobile.home.HomeActivity;
import com.belravel.nba.mobile.home.NBAHomeActivity;
import com.belravel.nba.mobile.onboarding.OnboardingActivity;
import com.belravel.nba.mobile.util.config.Config;
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver;
import com.belravel.nba.mobile.ynzconcessions.ConcessionsIntegration;
import com.belravel.nfl.giants.R;

import io.reactivex.exceptions.UndeliverableException;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import rx.functions.Action1;

import verticalVideo.VerticalVideoActivity_Impl;
import verticalVideo.VerticalVideoActivity_Impl_nfl;
import verticalVideo.VerticalVideoResolver;

import obreVia.LiveActivitiesHelper_impl;

/**
 * Class containing shared data and methods for the applications built on it
 */
public class NBAMobileApplication extends BaseApplication implements ThirdPartyAnalyticsInterface {
    private static final String TAG = "NBAMobileApplication";

    /**
     * Recreated empty on each onCreate; a subclass can declare its own static field of this name,
     * which this assignment does not touch.
     */
    public static HashMap<String,String> inlineVideosViewed;

    static {
        // Runs once when the class loads, before any onCreate, so static config values exist from
        // the start; loadConfig reloads them later together with the context config.
        Config.loadStaticConfig();
        DLog.v("Calling laodStaticConfig() staticaly in NBAApplication");
    }

    /**
     * Created at the end of onCreate and held by this field afterwards.
     */
    private LiveActivitiesHelper_impl helper;

    @Override
    public void onCreate() {
        Configuration conf = new Configuration();
        conf.setLocale(Locale.ENGLISH);
        YinzThirdPartyIntegrationManager.init();
        super.onCreate();

        inlineVideosViewed = new HashMap<>();

        // Every consent update re-applies analytics through the overridable
        // updateThirdPartyAnalytics, so subclass overrides also run.
        RxBus.getInstance().register(YCConsentUpdate.class, new Action1<YCConsentUpdate>() {
            @Override
            public void call(YCConsentUpdate ycConsentUpdate) {
                // Uses the context carried by the event rather than this Application.
                updateThirdPartyAnalytics(ycConsentUpdate.context);
            }
        });

        // Static, so every YinzActivity picks up the team primary color.
        YinzActivity.STATUS_BAR_COLOR = R.color.team_primary;

        // Initialize Ads
        MobileAds.initialize(this);

        // Crashlytics and Firebase Analytics, gated by consent
        try {
            // Any exception in this block, whether from initializing Firebase or from the
            // collection calls, is logged and onCreate continues with the resolver setup.
            FirebaseApp.initializeApp(this);
            // Crashlytics collects only when the app type allows it and Firebase Analytics consent
            // is given; updateThirdPartyAnalytics follows later consent changes.
            boolean shouldLogCrashLytics = shouldEnableCrashlyitcs() && YCConsentManager.getInstance(this).getFirebaseAnalyticsConsentStatus();
            if (shouldLogCrashLytics) {
                Log.d(TAG, "onCreate() called crashlytics logging enabled");
                FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
            } else {
                Log.d(TAG, "onCreate() called crashlytics logging disabled");
                FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(false);
            }
            // Analytics collection depends on Firebase Analytics consent alone, with no app-type
            // check, unlike Crashlytics.
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
            firebaseAnalytics.setAnalyticsCollectionEnabled(YCConsentManager.getInstance(this).getFirebaseAnalyticsConsentStatus());
        }catch (Exception e){
            DLog.v("Caught Firebase exception " + e);
        }

        // Both classes come from the overridable methods below; this call must precede
        // YCUrlResolver.get() and every resolver registration after it.
        YCUrlResolver.init(getHomeActivityClass(), getBoxScoreActivityClass());
        //Set the default UrlResolver to YCUrlResolver
        urlResolver = YCUrlResolver.get();

        // When Config.isNFLApp holds, the _nfl vertical video activity is used; otherwise the
        // generic VerticalVideoActivity_Impl is used.
        if(Config.isNFLApp())
            YCUrlResolver.get().addFeatureResolver(new VerticalVideoResolver(VerticalVideoActivity_Impl_nfl.class));
        else
            YCUrlResolver.get().addFeatureResolver(new VerticalVideoResolver(VerticalVideoActivity_Impl.class));

        // Skipped under Robolectric; the method is empty here, so only subclass overrides do
        // anything.
        if(!isUnitTesting())
            unitTestGatedInit();

        GeofenceManager.init(this, true);
        ConcessionsIntegration.initialize(this);
        helper = new LiveActivitiesHelper_impl(this);
    }

    private void createRxErrorHandler() {
        RxJavaPlugins.setErrorHandler(e -> {
            if (e instanceof UndeliverableException) {
                e = e.getCause();
            }
            if (e != null) {
                return;
            }
            DLog.v("RxJavaError", "Undeliverable exception received, not sure what to do:" + e);
        });
    }

    /**
     * Crashlytics is allowed only when isNBAApp, isNBADLeagueApp or isWNBAApp holds, and both
     * callers also require Firebase Analytics consent.
     */
    protected boolean shouldEnableCrashlyitcs(){
        return Config.isNBAApp() || Config.isNBADLeagueApp() || Config.isWNBAApp();
    }

    /**
     * Reload config.
     */
    @Override
    public void loadConfig() {
        // Static config reloads first, then the config that needs this context.
        DLog.v("Calling laodConfig()in NBAApplication");
        Config.loadStaticConfig();
        Config.loadContextConfig(this);
    }

    public boolean isUnitTesting() {
        // True only when Build.FINGERPRINT equals "robolectric", the value Robolectric test runs
        // report.
        return "robolectric".equals(Build.FINGERPRINT);
    }

    protected void unitTestGatedInit() {
    }

    /**
     * @return The class of the home Activity, taken from the package's launch intent.
     */
    protected Class getHomeActivityClass() {
        // Tests skip the package manager lookup and take the config-based fallback.
        if (isUnitTesting()) {
            return Config.isCardsStyleApp() ? NBAHomeActivity.class : HomeActivity.class;
        }

        String activityClassName;
        // The class is this package's launcher activity. A null launch intent ends in the
        // NullPointerException branch, and an unloadable name ends in ClassNotFoundException.
        // Every failure falls back to NBAHomeActivity for cards-style apps and to HomeActivity
        // otherwise.
        Intent launchIntent = getBaseContext().getPackageManager().
                getLaunchIntentForPackage(getBaseContext().getPackageName());
        try {
            activityClassName = launchIntent.getComponent().getClassName();
            return Class.forName(activityClassName);
        } catch (ClassNotFoundException e) {
            Log.d("HomeClass", "getHomeActivityClass: Not found  ClassCastException");
            return Config.isCardsStyleApp() ? NBAHomeActivity.class : HomeActivity.class;
        } catch (NullPointerException e) {
            Log.d("HomeClass", "getHomeActivityClass: Not found NPE");
            return Config.isCardsStyleApp() ? NBAHomeActivity.class : HomeActivity.class;
        } catch (Exception e) {
            Log.e("HomeClass", "getHomeActivityClass: Not found OTHER EXCEPTION", e);
            return Config.isCardsStyleApp() ? NBAHomeActivity.class : HomeActivity.class;
        }
    }

    /**
     * @return The class of the box score Activity.
     */
    protected Class getBoxScoreActivityClass() {
        // An app for which none of these three checks holds gets BoxScoreActivity.
        if (Config.isNBAFeature() || Config.isWNBAApp()
                || Config.isNHLApp())
            return GameStatsTabActivity.class;

        return BoxScoreActivity.class;
    }

    /**
     * @return true if this application should download a schedule for the schedule on the calendar activity
     */
    @Override
    public boolean includeScheduleDownloadOnCalendarActivity() {
        // Example: an app where isNBADLeagueApp, isWNBAApp or isNBLApp holds gets false; any other
        // app gets true.
        return !(Config.isNBADLeagueApp() || Config.isWNBAApp()) && !Config.isNBLApp();
    }

    /**
     * @return true if this application should download a 'schedule' section on the Schedule activity
     */
    @Override
    public boolean includeScheduelDownloadOnScheduleActivity() {
        // False when isWNBAApp or isNCAAApp holds, true otherwise.
        return !Config.isWNBAApp() && !Config.isNCAAApp();
    }

    /**
     * @return true if this application should not display tabs on the player stats page
     */
    @Override
    public boolean noTabsOnPlayerStatsPage() {
        return Config.isNHLApp() || Config.isAHLApp();
    }

    /**
     * @return true if this application should use the divider placed in the header of the standings table.
     */
    @Override
    public boolean useStandingsDivider() {
        return !(Config.isNFLApp() || Config.isWNBAApp());
    }

    /**
     * This method and the tracking methods below do nothing here; only subclass overrides give
     * them behavior.
     */
    @Override
    public void setLocation(Location location) {

    }

    @Override
    public void startTrackingMediaItem(String mediaId, double durationInSeconds, String playSource, String key) {

    }

    @Override
    public void trackMediaEvent(String eventName, String videoViewKey, double watchedTimeInSeconds) {

    }

    @Override
    public void trackEvent(String eventName) {

    }

    @Override
    public void trackEventWithExtras(String eventName, ArrayList<String> extras) {

    }

    @Override
    public Intent getOnboardingIntent(Context context) {
        // Returns the plain onboarding screen; subclasses with modern onboarding, such as
        // GiantsApplication, return their own intent.
        return OnboardingActivity.createIntent(context);
    }

    @Override
    public boolean onboardingNeedsShown(){
        // Only subclasses implementing ProvideOnboardingConfig can report onboarding here; a null
        // instance, or a subclass without that interface, gives false.
        if(this instanceof ProvideOnboardingConfig){
            ProvideOnboardingConfig pc = (ProvideOnboardingConfig)this;
            if(pc.provideInstance() != null) {
                return pc.provideInstance().hasOnBoardingPagesToShow();
            }
        }
        return false;
    }

    /**
     * Firebase Analytics and Crashlytics follow later consent changes here. Exceptions are logged
     * and ignored.
     */
    @Override
    public void updateThirdPartyAnalytics(Context context) {
        try{
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
            firebaseAnalytics.setAnalyticsCollectionEnabled(YCConsentManager.getInstance(context).getFirebaseAnalyticsConsentStatus());
            // Applies the same rule as onCreate, so withdrawing consent later also stops
            // Crashlytics collection.
            FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(shouldEnableCrashlyitcs() && YCConsentManager.getInstance(context).getFirebaseAnalyticsConsentStatus());

        }catch (Exception e){
            DLog.v("Caught Firebase exception " + e);
        }
    }

    /**
     * No-op: the view's text color is left unchanged.
     */
    @Override
    public void overrideTextColor(TextView view) {
    }

    @Override
    public String getSSOPasswordNextButtonText() {
        return "NEXT";
    }

    @Override
    public boolean hideTurnerVideos() {
        return false;
    }

    @Override
    public boolean hideHeadlineArea(int numWidgetsLoaded) {
        // True only when no widgets loaded; for example, 0 gives true and 3 gives false.
        return numWidgetsLoaded == 0;
    }

    @Override
    public boolean showAllGamesInHomeFragment() {
        return false;
    }
}
