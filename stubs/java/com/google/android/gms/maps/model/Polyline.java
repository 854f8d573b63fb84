/* Stand-in for Google Play services Maps (play-services-maps), which cannot run without the Google Play services app: keeps the map state in memory and draws nothing. */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final GoogleMap map;
    private List<LatLng> points;

    public Polyline(GoogleMap map, PolylineOptions options) {
        this.map = map;
        points = new ArrayList<>(options.points);
    }

    public void setPoints(List<LatLng> points) { this.points = new ArrayList<>(points); }

    public List<LatLng> getPoints() { return points; }

    public void remove() { map.polylines.remove(this); }
}
