package com.belravel.common.android.bus.events;

/**
 * Posted when the push service has registered the device.
 */
public class PushNotificationRegistrationEvent {

    public final String registrationId;

    public PushNotificationRegistrationEvent(String registrationId) {
        this.registrationId = registrationId;
    }
}
