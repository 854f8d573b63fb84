/* Stand-in for Google Play services Maps (play-services-maps), which cannot run without the Google Play services app: keeps the map state in memory and draws nothing. */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {
    private final GoogleMap map;
    private LatLng position;
    private BitmapDescriptor icon;
    private String title;
    private float rotation;

    public Marker(GoogleMap map, MarkerOptions options) {
        this.map = map;
        position = options.position;
        icon = options.icon;
        title = options.title;
    }

    public void setPosition(LatLng position) { this.position = position; }

    public LatLng getPosition() { return position; }

    public void setRotation(float rotation) { this.rotation = rotation; }

    public float getRotation() { return rotation; }

    public void setTitle(String title) { this.title = title; }

    public String getTitle() { return title; }

    public void setIcon(BitmapDescriptor icon) { this.icon = icon; }

    public BitmapDescriptor getIcon() { return icon; }

    public void remove() { map.markers.remove(this); }
}
