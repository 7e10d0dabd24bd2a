/*
 * Each app extends this class. onCreate stores the instance for getInstance, runs the app's
 * loadConfig, and then tracks the front Activity through lifecycle callbacks. The abstract methods
 * let shared screens ask the app about its layout and features. getInstance returns null until
 * onCreate has run.
 */
package com.belravel.common.android.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.belravel.common.integration.util.URLResolver;


/**
 * The base of the maker's apps: the instance, the app's URL resolver, the Activity in front, and
 * the answers each app gives about itself.
 */
public abstract class BaseApplication extends Application {

    private static BaseApplication instance;

    /**
     * Subclasses set this field; this class never assigns it.
     */
    protected URLResolver urlResolver;
    private Activity currentActivity;

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The instance is published before loadConfig, so configuration code can already reach it
        // through getInstance.
        instance = this;
        loadConfig();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Set on both create and resume, so it names the latest activity to enter either
                // state, which may not yet be in front.
                currentActivity = activity;
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                currentActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Cleared only if the destroyed activity is still the tracked one, so destroying a
                // background activity leaves the current one in place. If the tracked activity is
                // destroyed and no other is then created or resumed, it reads null.
                if (currentActivity == activity) {
                    currentActivity = null;
                }
            }
        });
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public abstract void loadConfig();

    public abstract boolean includeScheduleDownloadOnCalendarActivity();

    public abstract boolean includeScheduelDownloadOnScheduleActivity();

    public abstract boolean noTabsOnPlayerStatsPage();

    public abstract boolean useStandingsDivider();

    public abstract Intent getOnboardingIntent(Context context);

    public abstract boolean onboardingNeedsShown();

    public abstract void overrideTextColor(TextView view);

    public abstract String getSSOPasswordNextButtonText();

    public abstract boolean hideTurnerVideos();

    public abstract boolean hideHeadlineArea(int numWidgetsLoaded);

    public abstract boolean showAllGamesInHomeFragment();
}
