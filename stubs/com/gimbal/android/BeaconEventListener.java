// Stand-in for the Gimbal SDK (not served by any registry here; beacons are a device service).
package com.gimbal.android;

public abstract class BeaconEventListener {
}
