// Stand-in for the Gimbal SDK (not served by any registry here; beacons are a device service).
package com.gimbal.android;

public abstract class PlaceEventListener {

    public void onVisitStart(Visit visit) {
    }

    public void onVisitEnd(Visit visit) {
    }
}
