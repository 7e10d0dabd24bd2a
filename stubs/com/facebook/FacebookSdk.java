// Stand-in for the Facebook SDK (not available here: a sign-in and share service).
// It keeps its initialisation and auto-init/auto-log settings; nothing is sent.
package com.facebook;

import android.content.Context;

public class FacebookSdk {

    private static boolean initialized;
    private static boolean fullyInitialized;
    private static boolean autoInitEnabled;
    private static boolean autoLogAppEventsEnabled;

    public static synchronized boolean isInitialized() {
        return initialized;
    }

    public static synchronized void sdkInitialize(Context context) {
        initialized = true;
    }

    public static synchronized void setAutoInitEnabled(boolean enabled) {
        autoInitEnabled = enabled;
    }

    /**
     * Completes set-up once auto-init is allowed.
     */
    public static synchronized void fullyInitialize() {
        if (autoInitEnabled) {
            initialized = true;
            fullyInitialized = true;
        }
    }

    public static synchronized void setAutoLogAppEventsEnabled(boolean enabled) {
        autoLogAppEventsEnabled = enabled;
    }
}
