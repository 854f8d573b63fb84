/* Stand-in for Google Play services Maps (play-services-maps), which cannot run without the Google Play services app: keeps the map state in memory and draws nothing. */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
