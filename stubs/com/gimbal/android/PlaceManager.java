// Stand-in for the Gimbal SDK (not served by any registry here; beacons are a device service).
// It keeps the registered place listeners.
package com.gimbal.android;

import java.util.ArrayList;
import java.util.List;

public class PlaceManager {

    private static final PlaceManager instance = new PlaceManager();
    private final List<PlaceEventListener> listeners = new ArrayList<>();

    public static PlaceManager getInstance() {
        return instance;
    }

    public synchronized void addListener(PlaceEventListener listener) {
        listeners.add(listener);
    }

    public synchronized void removeListener(PlaceEventListener listener) {
        listeners.remove(listener);
    }
}
