// Stand-in for the Gimbal SDK (not served by any registry here; beacons are a device service).
// A stay at a place, as the device reports it.
package com.gimbal.android;

public class Visit {

    private final Place place;

    public Visit(Place place) {
        this.place = place;
    }

    public Place getPlace() {
        return place;
    }

    @Override
    public String toString() {
        return "Visit to " + place.getName();
    }
}
