package com.belravel.common.android.analytics;

import android.util.Log;

import java.util.HashMap;

/**
 * Adobe analytics. The Adobe Experience Platform SDK is used only where the app is configured for
 * it, which this build is not; the media heartbeat is kept and logged here.
 */
public class AdobeManager {

    private static final String TAG = "AdobeManager";

    public static boolean ADOBE_ENABLED = false;
    private static boolean acpEnabled = false;
    private static int heartbeatPlaybackTime;

    /**
     * A screen that reports, once loaded, extra variables for its Adobe page view.
     */
    public interface LoadingAdobeTracker {
        HashMap<String, String> getLoadedAdobeExtraVars();
    }

    public static void trackState(String pageName, HashMap<String, String> extraVars) {
        Log.d(TAG, "Page " + pageName + " " + extraVars);
    }

    public static boolean acpEnabled() {
        return acpEnabled;
    }

    /**
     * @param playbackTime the playing media's position, in milliseconds
     */
    public static void updateHeartbeatPlaybackTime(int playbackTime) {
        heartbeatPlaybackTime = playbackTime;
    }

    public static void trackHeartbeatVideoComplete() {
        Log.d(TAG, "Heartbeat: media complete at " + heartbeatPlaybackTime + " ms");
    }

    public static void trackAudioHeartbeatUnload() {
        Log.d(TAG, "Heartbeat: media unloaded at " + heartbeatPlaybackTime + " ms");
        heartbeatPlaybackTime = 0;
    }
}
