/* Stand-in for Google Play services Maps (play-services-maps), which cannot run without the Google Play services app: keeps the map state in memory and draws nothing. */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {
    final List<LatLng> points = new ArrayList<>();
    float width;
    int color;

    public PolylineOptions add(LatLng point) { points.add(point); return this; }

    public PolylineOptions addAll(Iterable<LatLng> points) {
        for (LatLng point : points) {
            this.points.add(point);
        }
        return this;
    }

    public PolylineOptions width(float width) { this.width = width; return this; }

    public PolylineOptions color(int color) { this.color = color; return this; }
}
