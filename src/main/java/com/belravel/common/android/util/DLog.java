/*
 * Thin wrappers over android.util.Log that use the tag "DLog" unless a tag is given; e also logs
 * the throwable's stack trace.
 */
package com.belravel.common.android.util;

import android.util.Log;

public class DLog {

    private static final String TAG = "DLog";

    public static void v(String msg) {
        Log.v(TAG, msg);
    }

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void e(String msg, Throwable t) {
        Log.e(TAG, msg, t);
    }
}
