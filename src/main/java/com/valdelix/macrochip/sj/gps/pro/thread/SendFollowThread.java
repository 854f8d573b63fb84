package com.valdelix.macrochip.sj.gps.pro.thread;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.valdelix.macrochip.sj.gps.pro.utils.AnalysisUtils;

/**
 * Phone position for GPS follow. startLocation() starts the GPS and network location updates and
 * this thread's loop; while follow is on, the loop sends the newest position about once a second
 * as a follow frame (longitude, latitude: little-endian int32 in 1e-7 degrees).
 */
public class SendFollowThread extends Thread implements LocationListener {

    private LocationManager locationManager;
    private volatile boolean running = true;
    private volatile boolean follow;
    private volatile Location myLocation;
    private volatile float accuracy;

    public SendFollowThread(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * The control screen opens only after the location permissions were granted.
     */
    @SuppressLint("MissingPermission")
    public void startLocation() {
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (locationManager.getAllProviders().contains(provider)) {
                locationManager.requestLocationUpdates(provider, 1000, 0, this);
            }
        }
        start();
    }

    @Override
    public void run() {
        while (running) {
            Location location = myLocation;
            if (follow && location != null) {
                byte[] payload = new byte[8];
                putIntLE(payload, 0, (int) Math.round(location.getLongitude() * 1e7));
                putIntLE(payload, 4, (int) Math.round(location.getLatitude() * 1e7));
                SendControlThread.send(SendControlThread.frame(AnalysisUtils.CMD_FOLLOW, payload));
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                // cancel() interrupts the sleep; the loop then ends.
            }
        }
    }

    private static void putIntLE(byte[] bytes, int index, int value) {
        for (int i = 0; i < 4; i++) {
            bytes[index + i] = (byte) (value >> (8 * i));
        }
    }

    public void setFollow(boolean follow) {
        this.follow = follow;
    }

    public Location getMyLocation() {
        return myLocation;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public void cancel() {
        running = false;
        locationManager.removeUpdates(this);
        interrupt();
    }

    @Override
    public void onLocationChanged(Location location) {
        accuracy = location.getAccuracy();
        myLocation = location;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
