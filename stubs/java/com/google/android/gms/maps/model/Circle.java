/* Stand-in for Google Play services Maps (play-services-maps), which cannot run without the Google Play services app: keeps the map state in memory and draws nothing. */
package com.google.android.gms.maps.model;

public final class Circle {
    private LatLng center;
    private double radius;

    public Circle(CircleOptions options) {
        center = options.center;
        radius = options.radius;
    }

    public void setCenter(LatLng center) { this.center = center; }

    public LatLng getCenter() { return center; }

    public void setRadius(double radius) { this.radius = radius; }

    public double getRadius() { return radius; }
}
