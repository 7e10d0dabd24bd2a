/*
 * The contract for integrations that receive an Activity's lifecycle callbacks. Each method takes
 * the Activity that raised the callback, so one implementation can follow several screens.
 */
package com.belravel.common.integration.proximityintegrations;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * An integration that follows the lifecycle of the app's screens.
 */
public interface ActivityLifecycleConsumer {

    void onStart(Activity activity);

    /**
     * The Bundle comes before the Activity here, the reverse of onSaveInstanceState, so
     * implementers should check the argument order.
     */
    void onCreate(Bundle savedInstanceState, Activity activity);

    void onResume(Activity activity);

    void onStop(Activity activity);

    void onPause(Activity activity);

    void onNewIntent(Activity activity, Intent intent);

    void onSaveInstanceState(Activity activity, Bundle outState);

    void onDestroy(Activity activity);
}
