/*
 * Turns sensor events into a compass heading for a CompassLister. The constructor registers this
 * object for the rotation-vector sensor, or for the accelerometer and magnetometer pair when there
 * is none. Each event fills the shared rotation matrix, getOrientation reads the azimuth from it,
 * and the listener gets it in degrees. The listener is optional and can be set after construction,
 * and unbind stops all events.
 */
package com.ws.maplibrary.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Phone compass: the heading in degrees (0..360, clockwise from north) from the rotation-vector
 * sensor, or from the accelerometer and magnetometer when the phone has no rotation vector.
 */
public class CompassUtils implements SensorEventListener {

    private SensorManager sensorManager;
    private CompassLister compassLister;
    /**
     * Last accelerometer and magnetometer readings; each stays null until its first event, and the
     * pair path gives no heading while either is null.
     */
    private float[] gravity;
    private float[] geomagnetic;
    /**
     * Scratch arrays reused on every event: a 3x3 rotation matrix, and azimuth, pitch and roll in
     * radians.
     */
    private float[] rotation = new float[9];
    private float[] orientation = new float[3];

    public CompassUtils(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor rotationVector = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        if (rotationVector != null) {
            sensorManager.registerListener(this, rotationVector, SensorManager.SENSOR_DELAY_UI);
        } else {
            register(Sensor.TYPE_ACCELEROMETER);
            register(Sensor.TYPE_MAGNETIC_FIELD);
        }
    }

    /**
     * A missing sensor is skipped without error; if one of the pair is absent, no heading is ever
     * produced.
     */
    private void register(int type) {
        Sensor sensor = sensorManager.getDefaultSensor(type);
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    public void setCompassLister(CompassLister lister) {
        this.compassLister = lister;
    }

    public void unbind() {
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        switch (event.sensor.getType()) {
            case Sensor.TYPE_ROTATION_VECTOR:
                SensorManager.getRotationMatrixFromVector(rotation, event.values);
                break;
            case Sensor.TYPE_ACCELEROMETER:
                gravity = event.values.clone();
                // Copies the values so a later event cannot change them; returns without a heading
                // until the magnetometer has reported or when getRotationMatrix fails.
                if (geomagnetic == null || !SensorManager.getRotationMatrix(rotation, null, gravity, geomagnetic)) {
                    return;
                }
                break;
            case Sensor.TYPE_MAGNETIC_FIELD:
                geomagnetic = event.values.clone();
                if (gravity == null || !SensorManager.getRotationMatrix(rotation, null, gravity, geomagnetic)) {
                    return;
                }
                break;
            default:
                return;
        }
        SensorManager.getOrientation(rotation, orientation);
        if (compassLister != null) {
            // The azimuth in degrees lies in -180..180; adding 360 and taking the remainder maps
            // it to 0..360, so -90 becomes 270 and 45 stays 45.
            compassLister.onOrientationChange(((float) Math.toDegrees(orientation[0]) + 360) % 360);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public interface CompassLister {
        void onOrientationChange(float orientation);
    }
}
