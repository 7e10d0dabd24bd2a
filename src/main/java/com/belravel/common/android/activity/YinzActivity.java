/*
 * Every screen built on this class colours its status bar from STATUS_BAR_COLOR and forwards its
 * lifecycle calls, new intents and state saving to ProximityIntegrationManager. Integrations are
 * told after the framework on the way up (create, start, resume, new intent, save) and before it
 * on the way down (pause, stop, destroy). So in each call they see the activity in the state the
 * framework has just entered, or has not yet left.
 */
package com.belravel.common.android.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.belravel.common.android.integrations.ProximityIntegrationManager;

/**
 * The base of every screen: colours the status bar with the app's colour resource and hands each
 * lifecycle call to the proximity integrations.
 */
public class YinzActivity extends AppCompatActivity {

    /**
     * A colour resource id; 0 leaves the theme's colour.
     */
    public static int STATUS_BAR_COLOR;

    /**
     * The colour is resolved against this activity only at creation, so changing the field affects
     * screens created afterwards, not ones already showing.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (STATUS_BAR_COLOR != 0) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, STATUS_BAR_COLOR));
        }
        ProximityIntegrationManager.onCreate(savedInstanceState, this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ProximityIntegrationManager.onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ProximityIntegrationManager.onResume(this);
    }

    @Override
    protected void onPause() {
        ProximityIntegrationManager.onPause(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        ProximityIntegrationManager.onStop(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        ProximityIntegrationManager.onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ProximityIntegrationManager.onNewIntent(this, intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Integrations add their keys to the same outState the framework has just filled, so they
        // travel with the activity's saved state.
        ProximityIntegrationManager.onSaveInstanceState(this, outState);
    }
}
