/*
 * Plain mutable holder for one row of the flight table, with a getter and setter for each column
 * and a toString that lists all five values.
 */
package com.valdelix.macrochip.sj.gps.pro.flightRecord.model;

/**
 * One flight: start time, and the largest distance, altitude and speed reached.
 */
public class FlightBean {
    /**
     * Zero until FlightDao.save or getAll sets it from the table's id.
     */
    private long id;
    /**
     * Stored in the INTEGER date column; getAll orders by it, newest first.
     */
    private long date;
    private float distance;
    private float altitude;
    private float speed;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public float getAltitude() {
        return altitude;
    }

    public void setAltitude(float altitude) {
        this.altitude = altitude;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    @Override
    public String toString() {
        return "FlightBean{id=" + id + ", date=" + date + ", distance=" + distance
                + ", altitude=" + altitude + ", speed=" + speed + '}';
    }
}
