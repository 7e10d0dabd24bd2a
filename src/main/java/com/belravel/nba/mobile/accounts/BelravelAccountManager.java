package com.belravel.nba.mobile.accounts;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.belravel.common.android.application.BaseApplication;
import com.belravel.common.android.network.Connection;
import com.belravel.common.android.network.ConnectionFactory;
import com.belravel.common.android.util.RxBus;
import com.belravel.common.android.util.YCUrl;
import com.belravel.nba.mobile.accounts.data.ProfileData;
import com.belravel.nba.mobile.accounts.data.SSOConfigData.SSOFeatureType;
import com.belravel.nba.mobile.accounts.data.SegmentationToken;
import com.belravel.nba.mobile.accounts.events.UserSSOEvent;
import com.belravel.nba.mobile.c2dm.BetterC2DMManager;
import com.belravel.nfl.giants.R;
import com.google.gson.Gson;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import rx.Observable;

/**
 * The user's account: the access ticket kept from signing in, the features that need it, and the
 * device profile the account server keeps.
 */
public class BelravelAccountManager {

    public static final String PREFERENCES_FILE_NAME = "Belravel Account Preferences";
    public static final String PREFERENCE_ACCESS_TICKET = "Access Ticket";

    private static final Gson gson = new Gson();

    private static SharedPreferences prefs() {
        return BaseApplication.getInstance().getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
    }

    public static String getCachedAccessTicket() {
        return prefs().getString(PREFERENCE_ACCESS_TICKET, null);
    }

    /**
     * Keeps the access ticket of a user who has signed in, and tells the app.
     */
    public static void signIn(String accessTicket) {
        prefs().edit().putString(PREFERENCE_ACCESS_TICKET, accessTicket).apply();
        RxBus.getInstance().post(new UserSSOEvent(true));
    }

    public static boolean isUserAuthenticated() {
        return !TextUtils.isEmpty(getCachedAccessTicket());
    }

    /**
     * True when the id names a feature the user signs in for.
     */
    public static boolean isSSOFeature(String featureId) {
        return SSOFeatureType.fromString(featureId) != SSOFeatureType.UNKNOWN;
    }

    public static boolean isFeatureAuthenticated(String featureId) {
        return isFeatureAuthenticated(SSOFeatureType.fromString(featureId));
    }

    /**
     * One sign-in opens every feature.
     */
    public static boolean isFeatureAuthenticated(SSOFeatureType featureType) {
        return isUserAuthenticated();
    }

    /**
     * The sign-in landing screen for the feature; after signing in, the user goes on to url.
     */
    public static Intent initLandingPage(Context context, String ssoFeature, YCUrl url, boolean alwaysLaunchForm) {
        Intent intent = new Intent(context, SSOLandingActivity.class);
        intent.putExtra("auth info gate feature id", ssoFeature);
        intent.putExtra("auth info gate feature ycurl", url.toStringUrl());
        intent.putExtra("auth info gate always launch form", String.valueOf(alwaysLaunchForm));
        return intent;
    }

    public static Observable<ProfileData> getDeviceProfileSegmentObservable(String segment) {
        return Observable.fromCallable(() -> gson.fromJson(request(profileUrl(segment), null), ProfileData.class));
    }

    /**
     * Saves the profile's preferences for the segment; with replace, those the server held for it
     * before are dropped.
     */
    public static Observable<ProfileData> updateDeviceProfileSegmentObservable(String segment, ProfileData profileData, boolean replace) {
        String url = Uri.parse(profileUrl(segment)).buildUpon().appendQueryParameter("replace", String.valueOf(replace)).toString();
        return Observable.fromCallable(() -> gson.fromJson(request(url, gson.toJson(profileData)), ProfileData.class));
    }

    public static Observable<SegmentationToken> getSegmentationTokenObservable() {
        return Observable.fromCallable(() -> gson.fromJson(
                request(BaseApplication.getInstance().getString(R.string.sso_base_url) + "segmentation-token", null), SegmentationToken.class));
    }

    private static String profileUrl(String segment) {
        return BaseApplication.getInstance().getString(R.string.sso_base_url) + "profile/" + Uri.encode(segment);
    }

    /**
     * GETs the URL, or POSTs the JSON body to it, as this device and user.
     */
    private static String request(String url, String jsonBody) throws IOException {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("X-BelraVel-DeviceId", BetterC2DMManager.REGISTRATION_DEVICE_ID);
        headers.put("X-BelraVel-Ticket", getCachedAccessTicket());
        Connection connection = ConnectionFactory.getConnection(url,
                jsonBody == null ? ConnectionFactory.RequestMethod.GET : ConnectionFactory.RequestMethod.POST,
                jsonBody == null ? null : jsonBody.getBytes(StandardCharsets.UTF_8), headers, null, true, false, false);
        if (!connection.successfulResponse()) {
            throw new IOException("HTTP " + connection.code + " for " + url);
        }
        return new String(connection.data, StandardCharsets.UTF_8);
    }
}
