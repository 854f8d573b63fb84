package com.ws.maplibrary.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;

/**
 * Phone location. TODO(skeleton)
 */
public class LocationUtils {

    public LocationUtils(Context context) {
    }

    public Location getLastKnownLocation() {
        return null;
    }

    public void setLocationListener(LocationListener listener) {
    }

    public void removeLocationListener(LocationListener listener) {
    }

    public static double getDistance(double lon1, double lat1, double lon2, double lat2) {
        return 0;
    }
}
