/*
 * Holds a static, ordered list of integrations. Each lifecycle method filters the list to those
 * implementing ActivityLifecycleConsumer and calls the matching callback on each, in the order
 * they were added. Integrations that don't implement the interface are held but receive no calls.
 * YinzActivity is what feeds these methods the lifecycle of every screen.
 */
package com.belravel.common.android.integrations;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.belravel.common.integration.proximityintegrations.ActivityLifecycleConsumer;
import com.belravel.common.integration.proximityintegrations.Integration;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the running proximity integrations and hands each screen's lifecycle calls to those that
 * consume them.
 */
public class ProximityIntegrationManager {

    /**
     * Nothing stops an integration being added twice, in which case it gets each callback twice;
     * remove takes out only the first occurrence.
     */
    private static final List<Integration<?>> integrations = new ArrayList<>();

    public static void addIntegration(Integration<?> integration) {
        integrations.add(integration);
    }

    public static void removeIntegration(Integration<?> integration) {
        integrations.remove(integration);
    }

    /**
     * A fresh list per dispatch means each loop walks a copy. An integration added or removed from
     * inside a callback therefore changes the next lifecycle call, not the current one.
     */
    private static List<ActivityLifecycleConsumer> consumers() {
        List<ActivityLifecycleConsumer> consumers = new ArrayList<>();
        for (Integration<?> integration : integrations) {
            if (integration instanceof ActivityLifecycleConsumer) {
                consumers.add((ActivityLifecycleConsumer) integration);
            }
        }
        return consumers;
    }

    public static void onCreate(Bundle savedInstanceState, Activity activity) {
        for (ActivityLifecycleConsumer consumer : consumers()) consumer.onCreate(savedInstanceState, activity);
    }

    public static void onStart(Activity activity) {
        for (ActivityLifecycleConsumer consumer : consumers()) consumer.onStart(activity);
    }

    public static void onResume(Activity activity) {
        for (ActivityLifecycleConsumer consumer : consumers()) consumer.onResume(activity);
    }

    public static void onPause(Activity activity) {
        for (ActivityLifecycleConsumer consumer : consumers()) consumer.onPause(activity);
    }

    public static void onStop(Activity activity) {
        for (ActivityLifecycleConsumer consumer : consumers()) consumer.onStop(activity);
    }

    public static void onDestroy(Activity activity) {
        for (ActivityLifecycleConsumer consumer : consumers()) consumer.onDestroy(activity);
    }

    public static void onNewIntent(Activity activity, Intent intent) {
        for (ActivityLifecycleConsumer consumer : consumers()) consumer.onNewIntent(activity, intent);
    }

    public static void onSaveInstanceState(Activity activity, Bundle outState) {
        for (ActivityLifecycleConsumer consumer : consumers()) consumer.onSaveInstanceState(activity, outState);
    }
}
