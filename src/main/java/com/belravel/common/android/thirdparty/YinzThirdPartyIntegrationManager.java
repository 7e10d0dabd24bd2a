package com.belravel.common.android.thirdparty;


import android.util.Log;

/**
 * Readies the app for its third-party SDKs before any of them starts.
 */
public class YinzThirdPartyIntegrationManager {

    public static void init() {
        Log.d("YinzThirdParty", "Third-party integrations ready");
    }
}
