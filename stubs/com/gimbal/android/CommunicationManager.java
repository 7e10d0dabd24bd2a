// Stand-in for the Gimbal SDK (not served by any registry here; beacons are a device service).
// It keeps the registered communication listeners.
package com.gimbal.android;

import java.util.ArrayList;
import java.util.List;

public class CommunicationManager {

    private static final CommunicationManager instance = new CommunicationManager();
    private final List<CommunicationListener> listeners = new ArrayList<>();

    public static CommunicationManager getInstance() {
        return instance;
    }

    public synchronized void addListener(CommunicationListener listener) {
        listeners.add(listener);
    }

    public synchronized void removeListener(CommunicationListener listener) {
        listeners.remove(listener);
    }
}
