package com.belravel.integrations.ticketmaster;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dranotix.prepurchase.di.PrePurchaseModuleKt;

/**
 * The ticket vendor's account: whether the user is signed in to it on this device. Starting it
 * starts the vendor's ticket screens.
 */
public class IgniteIntegration {

    public static final String PREFERENCES_FILE_NAME = "Ignite Preferences";
    public static final String PREFERENCE_ACCESS_TOKEN = "Access Token";

    private static Context context;

    public static void initIgniteIntegration(Context context) {
        IgniteIntegration.context = context;
        PrePurchaseModuleKt.startPrePurchase(context);
    }

    public static boolean isSignedIn() {
        return !TextUtils.isEmpty(getAccessToken());
    }

    /**
     * The token of the user's sign-in to the vendor; null when not signed in.
     */
    public static String getAccessToken() {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
        return prefs.getString(PREFERENCE_ACCESS_TOKEN, null);
    }
}
