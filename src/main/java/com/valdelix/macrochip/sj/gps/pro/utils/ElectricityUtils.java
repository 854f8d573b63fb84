package com.valdelix.macrochip.sj.gps.pro.utils;

/**
 * Battery conversions. TODO(skeleton)
 */
public class ElectricityUtils {

    public static float toFloat(byte raw) {
        return 0;
    }

    public static int planePercent(float v) {
        return 0;
    }

    public static int controlPercent(float v) {
        return 0;
    }

    public static int newPlane(float v, int oldLevel) {
        return oldLevel;
    }

    public static int control(float v, int oldLevel) {
        return oldLevel;
    }
}
