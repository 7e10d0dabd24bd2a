// Stand-in for the Gimbal SDK (not served by any registry here; beacons are a device service).
// It keeps the API key and whether Gimbal is started; no beacon is scanned.
package com.gimbal.android;

import android.app.Application;

public class Gimbal {

    private static String apiKey;
    private static boolean started;

    public static synchronized void setApiKey(Application application, String key) {
        apiKey = key;
    }

    /**
     * Starts only once an API key has been set.
     */
    public static synchronized void start() {
        started = apiKey != null && !apiKey.isEmpty();
    }

    public static synchronized void stop() {
        started = false;
    }

    public static synchronized boolean isStarted() {
        return started;
    }
}
