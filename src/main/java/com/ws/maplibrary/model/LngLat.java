/*
 * Immutable holder of a longitude, latitude and optional capture time; the constructors set the
 * fields once and the getters only read them.
 */
package com.ws.maplibrary.model;

/**
 * A position, longitude first, with the time it was taken (epoch ms).
 */
public class LngLat {
    private double longitude;
    private double latitude;
    private long time;

    /**
     * Leaves time at 0.
     */
    public LngLat(double longitude, double latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
    }

    public LngLat(double longitude, double latitude, long time) {
        this(longitude, latitude);
        this.time = time;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public long getTime() {
        return time;
    }

    @Override
    public String toString() {
        // The text leaves out the time.
        return "LngLat{longitude=" + longitude + ", latitude=" + latitude + '}';
    }
}
