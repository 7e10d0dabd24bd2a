/*
 * All state is static: the current session with its actions, and the set of gallery tile ad ids
 * already counted. Each register method builds a type, extra, major and minor and funnels into
 * registerAction(AnalyticsAction). That method appends the action to the session and logs it, or
 * logs and drops it when no session has been started. getAdvertisingId stands apart: it keeps a
 * random id in its own preferences file.
 */
package com.belravel.common.android.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.belravel.common.android.application.BaseApplication;
import com.belravel.common.android.util.config.BaseConfig;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * The app's own analytics: a session holds the actions registered while it lasts, each logged.
 * Nothing is sent anywhere; an action registered with no session is dropped.
 */
public class AnalyticsManager {

    private static final String TAG = "Analytics";
    private static final String PREFERENCES_FILE_NAME = "Analytics Preferences";
    private static final String PREFERENCE_ADVERTISING_ID = "Advertising Id";

    /**
     * Any code can replace or clear this field. startSession replaces it with an empty session,
     * discarding the previous one's actions.
     */
    public static Session currentSession;
    /**
     * Shared across sessions: startSession does not clear it; only resetGalleryTileAds does.
     */
    private static final Set<String> galleryTileAdImpressions = new HashSet<>();

    public static class Session {

        public final boolean userInitiated;
        public final List<AnalyticsAction> actions = new ArrayList<>();

        Session(boolean userInitiated) {
            this.userInitiated = userInitiated;
        }

        /**
         * The number the next action gets.
         */
        public int getActionEndCount() {
            // Indexes start at 0 and follow the list size, so the action registered while two are
            // held gets index 2.
            return actions.size();
        }
    }

    public static boolean hasCurrentSession() {
        return currentSession != null;
    }

    public static void startSession(Context context) {
        startSession(context, false);
    }

    public static void startSession(Context context, boolean userInitiated) {
        currentSession = new Session(userInitiated);
        Log.d(TAG, "Session started in " + context.getPackageName());
    }

    public static void registerAction(AnalyticsAction action) {
        if (currentSession == null) {
            Log.d(TAG, "No session, dropped " + action);
            return;
        }
        currentSession.actions.add(action);
        Log.d(TAG, action.toString());
    }

    public static void registerAction(String type, String extra, String major, String minor) {
        // The index is taken before the action is added. With no session it is 0, and the action
        // is then dropped anyway.
        int index = currentSession == null ? 0 : currentSession.getActionEndCount();
        // Each action records the URL id current at the moment it is registered.
        registerAction(new AnalyticsAction(type, index, major, minor, extra, BaseConfig.CURRENT_URL_ID));
    }

    public static void registerEvent(String major, String minor, String action) {
        registerAction(AnalyticsAction.ActionType.EVENT.toString(), action, major, minor);
    }

    /**
     * Each gallery tile ad counts one impression until the tiles are reset.
     */
    public static void registerGalleryTileAdImpressionEvent(String major, String minor, String adId) {
        // Set.add returns false for an id already counted, so a repeated impression registers
        // nothing. The id stays in the set whether or not a session took the action.
        if (galleryTileAdImpressions.add(adId)) {
            registerAction("GALLERY_TILE_AD_IMPRESSION", adId, major, minor);
        }
    }

    public static void registerGalleryTileAdClickEvent(String major, String minor, String adId, String extra) {
        // With extra text, the action's extra becomes the id, a space and the extra, as in "ad7
        // row2"; otherwise it is just the id.
        registerAction("GALLERY_TILE_AD_CLICK", extra == null ? adId : adId + " " + extra, major, minor);
    }

    public static void resetGalleryTileAds() {
        galleryTileAdImpressions.clear();
    }

    public static void registerMediaItemClickEvent(String major, String minor, String mediaId, String extra) {
        // The media id is appended to the minor, so minor "news" and id "42" give "news/42"; the
        // extra stays the caller's text.
        registerAction(AnalyticsAction.ActionType.EVENT.toString(), extra, major, minor + "/" + mediaId);
    }

    /**
     * The id this install is known by to the app's servers; made on first use.
     */
    public static synchronized String getAdvertisingId() {
        // Being synchronized, two first-time callers in this process cannot each create and store
        // a different id.
        SharedPreferences prefs = BaseApplication.getInstance().getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
        String advertisingId = prefs.getString(PREFERENCE_ADVERTISING_ID, null);
        if (advertisingId == null) {
            advertisingId = UUID.randomUUID().toString();
            // apply updates the in-memory preferences at once and writes to disk later, so the
            // next call reads this id back.
            prefs.edit().putString(PREFERENCE_ADVERTISING_ID, advertisingId).apply();
        }
        return advertisingId;
    }

    /**
     * Beacon events all use major "BEACON", the place or communication id as minor, and the name,
     * description or URL as extra. Opt-in and opt-out carry neither minor nor extra.
     */
    public static void registerBeaconPlaceEnterEvent(String placeId, String placeName) {
        registerAction("BEACON_PLACE_ENTER", placeName, "BEACON", placeId);
    }

    public static void registerBeaconPlaceExitEvent(String placeId, String placeName) {
        registerAction("BEACON_PLACE_EXIT", placeName, "BEACON", placeId);
    }

    public static void registerBeaconCommunicationReceived(String communicationId, String description) {
        registerAction("BEACON_COMMUNICATION", description, "BEACON", communicationId);
    }

    public static void registerBeaconClickthrough(String communicationId, String url) {
        registerAction("BEACON_CLICKTHROUGH", url, "BEACON", communicationId);
    }

    public static void registerBeaconOptInEvent() {
        registerAction("BEACON_OPT_IN", null, "BEACON", null);
    }

    public static void registerBeaconOptOutEvent() {
        registerAction("BEACON_OPT_OUT", null, "BEACON", null);
    }
}
