// Stand-in for the Gimbal SDK (not served by any registry here; beacons are a device service).
package com.gimbal.logging;

import android.content.Context;

public class GimbalLogConfig {

    private static boolean uncaughtExceptionLogging;
    private static boolean fileLogging;

    public static void enableUncaughtExceptionLogging() {
        uncaughtExceptionLogging = true;
    }

    public static void enableFileLogging(Context context) {
        fileLogging = true;
    }
}
