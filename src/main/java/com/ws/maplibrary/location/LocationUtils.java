package com.ws.maplibrary.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

/**
 * Phone location from the GPS and network providers of LocationManager. The caller holds the
 * location permissions.
 */
@SuppressLint("MissingPermission")
public class LocationUtils {

    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
    private static final double EARTH_RADIUS = 6371000;//地球半径 单位米

    private LocationManager locationManager;

    public LocationUtils(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * The newer of the providers' last known locations, or null when neither has one.
     */
    public Location getLastKnownLocation() {
        Location last = null;
        for (String provider : PROVIDERS) {
            if (locationManager.getProvider(provider) != null) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (last == null || location.getTime() > last.getTime())) {
                    last = location;
                }
            }
        }
        return last;
    }

    /**
     * Updates from both providers, every second, on the calling thread's looper.
     */
    public void setLocationListener(LocationListener listener) {
        for (String provider : PROVIDERS) {
            if (locationManager.getProvider(provider) != null) {
                locationManager.requestLocationUpdates(provider, 1000, 0, listener);
            }
        }
    }

    public void removeLocationListener(LocationListener listener) {
        locationManager.removeUpdates(listener);
    }

    /**
     * Great-circle (haversine) distance in metres.
     */
    public static double getDistance(double lon1, double lat1, double lon2, double lat2) {
        double sinLat = Math.sin(Math.toRadians(lat2 - lat1) / 2);
        double sinLon = Math.sin(Math.toRadians(lon2 - lon1) / 2);
        double a = sinLat * sinLat + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * sinLon * sinLon;
        return 2 * EARTH_RADIUS * Math.asin(Math.sqrt(a));
    }
}
