// Stand-in for the Gimbal SDK (not served by any registry here; beacons are a device service).
package com.gimbal.android;

public class Place {

    private final String identifier;
    private final String name;

    public Place(String identifier, String name) {
        this.identifier = identifier;
        this.name = name;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getName() {
        return name;
    }
}
