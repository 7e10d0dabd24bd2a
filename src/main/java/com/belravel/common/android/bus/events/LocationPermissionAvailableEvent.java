package com.belravel.common.android.bus.events;

/**
 * Posted when the location permission is granted or taken away.
 */
public class LocationPermissionAvailableEvent {

    public final boolean available;

    public LocationPermissionAvailableEvent(boolean available) {
        this.available = available;
    }
}
