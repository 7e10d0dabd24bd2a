package com.belravel.nba.mobile.c2dm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.core.app.NotificationManagerCompat;

import com.belravel.common.android.bus.Bus;
import com.belravel.common.android.bus.events.PushNotificationRegistrationEvent;
import com.belravel.common.android.util.RxBus;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Push notifications: the device's registration key and id, whether the user gets
 * notifications, and the interceptors that may take an incoming push before the app does.
 */
public class BetterC2DMManager {

    public static final String PREFERENCES_FILE_NAME = "C2DM Preferences File Name";
    public static final String PREFERENCE_REGISTRATION_KEY = "Pref Registration Key";
    public static final String PREFERENCE_DEVICE_ID = "Pref Registration Device Id";

    public static String REGISTRATION_KEY;
    public static String REGISTRATION_DEVICE_ID;
    public static boolean HAS_OPTED_IN;

    private static final List<PushInterceptor> pushInterceptors = new ArrayList<>();

    /**
     * Takes an incoming push and returns true when it has handled it.
     */
    public interface PushInterceptor {
        boolean intercept(Intent intent);
    }

    public static void registerPushInterceptor(PushInterceptor interceptor) {
        if (!pushInterceptors.contains(interceptor)) {
            pushInterceptors.add(interceptor);
        }
    }

    public static void unregisterPushhInterceptor(PushInterceptor interceptor) {
        pushInterceptors.remove(interceptor);
    }

    /**
     * Keeps the key the push service gave this device, with a device id made on the first
     * registration, and announces it on both buses.
     */
    public static void onRegistered(Context context, String registrationKey) {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
        String deviceId = prefs.getString(PREFERENCE_DEVICE_ID, UUID.randomUUID().toString());
        prefs.edit().putString(PREFERENCE_REGISTRATION_KEY, registrationKey).putString(PREFERENCE_DEVICE_ID, deviceId).apply();
        REGISTRATION_KEY = registrationKey;
        REGISTRATION_DEVICE_ID = deviceId;
        HAS_OPTED_IN = NotificationManagerCompat.from(context).areNotificationsEnabled();

        PushNotificationRegistrationEvent event = new PushNotificationRegistrationEvent(registrationKey);
        RxBus.getInstance().post(event);
        Bus.getBus(true).post(event);
    }

    /**
     * Offers the push to each interceptor in turn; true when one of them took it.
     */
    public static boolean onPushReceived(Intent intent) {
        for (PushInterceptor interceptor : new ArrayList<>(pushInterceptors)) {
            if (interceptor.intercept(intent)) {
                return true;
            }
        }
        return false;
    }
}
