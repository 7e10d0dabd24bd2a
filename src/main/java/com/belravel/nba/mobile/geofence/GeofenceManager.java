package com.belravel.nba.mobile.geofence;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

/**
 * Geofencing: whether the app watches the device's position, which needs the user's location
 * permission.
 */
public class GeofenceManager {

    private static boolean monitoring;

    /**
     * Starts watching the position when enabled and the app may read it.
     */
    public static void init(Context context, boolean enabled) {
        monitoring = enabled
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).isLocationEnabled();
        Log.d("Geofence", monitoring ? "Monitoring the device's position" : "Not monitoring: disabled or no location permission");
    }
}
