package com.valdelix.macrochip.sj.gps.pro.utils;

/**
 * Battery conversions. The plane flies on a 1S LiPo (3.4 V empty, 4.2 V full); the controller
 * runs on two AA cells (2.2 V empty, 3.0 V full). Levels 1..6 pick the battery icons; a level
 * moves only when the percentage passes a step by HYSTERESIS points, so a reading that wavers
 * at a step does not make the icon flicker.
 */
public class ElectricityUtils {

    private static final int HYSTERESIS = 5;
    /** Percentages at which the plane goes to levels 3, 4, 5 and 6 (2 is the low-power level). */
    private static final int[] PLANE_STEPS = {20, 40, 60, 80};
    /** Percentages at which the controller goes to levels 2..6. */
    private static final int[] CONTROL_STEPS = {10, 30, 50, 70, 90};

    /**
     * The raw byte is unsigned tenths of a volt.
     */
    public static float toFloat(byte raw) {
        return (raw & 0xFF) / 10F;
    }

    public static int planePercent(float v) {
        return percent(v, 34, 42);
    }

    public static int controlPercent(float v) {
        return percent(v, 22, 30);
    }

    /**
     * Plane level 1, 3, 4, 5 or 6; never 2, which only the low-power status sets (it counts as 1 here).
     */
    public static int newPlane(float v, int oldLevel) {
        int steps = level(planePercent(v), oldLevel <= 2 ? 0 : oldLevel - 2, PLANE_STEPS);
        return steps == 0 ? 1 : steps + 2;
    }

    public static int control(float v, int oldLevel) {
        return level(controlPercent(v), oldLevel - 1, CONTROL_STEPS) + 1;
    }

    /**
     * Counted in tenths of a volt, the device's resolution, so that 3.5 V is 12.5 % (13) exactly.
     */
    private static int percent(float v, int emptyTenths, int fullTenths) {
        int tenths = Math.round(v * 10);
        return Math.max(0, Math.min(100, Math.round((tenths - emptyTenths) * 100F / (fullTenths - emptyTenths))));
    }

    /**
     * The number of steps passed, starting from the old number: it goes up only when the
     * percentage is HYSTERESIS above a step, and down only when it is HYSTERESIS below one.
     */
    private static int level(int percent, int old, int[] steps) {
        int up = 0;
        int down = 0;
        for (int step : steps) {
            if (percent - HYSTERESIS >= step) {
                up++;
            }
            if (percent + HYSTERESIS >= step) {
                down++;
            }
        }
        return up > old ? up : down < old ? down : old;
    }
}
