/*
 * Stores one yes/no answer per outside service in a private preferences file, keyed by the
 * service's name constant. Each getter reads its answer back with false as the default. The
 * singleton is bound to the application context. setConsentStatus writes one answer and posts a
 * YCConsentUpdate and then a ForceRefreshProfileOnConsentUpdate; showPopUp grants all four
 * services at once through it.
 */
package com.belravel.common.android.consents;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

import com.belravel.common.android.consents.events.ForceRefreshProfileOnConsentUpdate;
import com.belravel.common.android.consents.events.YCConsentUpdate;
import com.belravel.common.android.util.RxBus;

/**
 * The user's consent for each outside service, kept on the device. Nothing is consented until
 * the user says so; each change is announced on RxBus.
 */
public class YCConsentManager {

    /**
     * These strings are both the preference keys and the names callers pass to setConsentStatus.
     * Changing one leaves that service's stored answer under the old key, where the getters no
     * longer read it.
     */
    public static final String GIMBAL = "Gimbal";
    public static final String FIREBASE_ANALYTICS = "Firebase Analytics";
    public static final String FACEBOOK = "Facebook";
    public static final String BELRAVEL_CONCESSIONS = "BelraVel Concessions";

    private static final String PREFERENCES_FILE_NAME = "YC Consent Preferences";
    private static YCConsentManager instance;

    private final Context context;
    private final SharedPreferences prefs;

    private YCConsentManager(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized YCConsentManager getInstance(Context context) {
        // The instance is rebuilt only when the caller's application context differs from the
        // stored one, which keeps a single instance per application.
        if (instance == null || instance.context != context.getApplicationContext()) {
            // Holding the application context rather than the caller's keeps the singleton from
            // retaining an Activity.
            instance = new YCConsentManager(context.getApplicationContext());
        }
        return instance;
    }

    public boolean getGimbalConsentStatus() {
        return prefs.getBoolean(GIMBAL, false);
    }

    public boolean getFirebaseAnalyticsConsentStatus() {
        return prefs.getBoolean(FIREBASE_ANALYTICS, false);
    }

    public boolean getFacebookConsentStatus() {
        return prefs.getBoolean(FACEBOOK, false);
    }

    public boolean getBelraVelConcessionsConsentStatus() {
        return prefs.getBoolean(BELRAVEL_CONCESSIONS, false);
    }

    /**
     * Records the user's answer for one service and tells the app.
     */
    public void setConsentStatus(String service, boolean granted) {
        // commit writes to disk synchronously on the calling thread before either event is posted.
        prefs.edit().putBoolean(service, granted).commit();
        RxBus.getInstance().post(new YCConsentUpdate(context));
        RxBus.getInstance().post(new ForceRefreshProfileOnConsentUpdate());
    }

    /**
     * Asks the user, over the given screen, to allow the services; nothing shows without a screen.
     */
    public void showPopUp(Context context) {
        // AlertDialog needs an Activity window, so an application or service context shows
        // nothing.
        if (!(context instanceof Activity)) {
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle("Your privacy")
                .setMessage("Allow location beacons, analytics, Facebook and concessions ordering?")
                .setPositiveButton("Allow", (dialog, which) -> {
                    // Allow grants each service in turn, so listeners receive four pairs of
                    // events, one pair per service. "Not now" stores nothing and leaves earlier
                    // answers as they were.
                    for (String service : new String[]{GIMBAL, FIREBASE_ANALYTICS, FACEBOOK, BELRAVEL_CONCESSIONS}) {
                        setConsentStatus(service, true);
                    }
                })
                .setNegativeButton("Not now", null)
                .show();
    }
}
