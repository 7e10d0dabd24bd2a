// Stand-in for Google Mobile Ads (not available here: it needs the vendor's ad service).
// It records that the app initialised it and serves no ads.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    private static boolean initialized;

    public static void initialize(Context context) {
        initialized = true;
    }
}
