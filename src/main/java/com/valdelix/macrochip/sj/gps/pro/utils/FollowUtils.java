package com.valdelix.macrochip.sj.gps.pro.utils;

/**
 * PID that turns the tracked box's horizontal position into a rotate value for the control frame.
 * The error is the box centre minus 640 in 1280-wide frame units; the result is 64 (no turn) plus
 * KP * error + KI * sum of errors + KD * change of error, clamped to 0..127. A target right of
 * the centre gives a value above 64.
 */
public class FollowUtils {

    private static final float KP = 0.04f;
    private static final float KI = 0.001f;
    private static final float KD = 0.02f;

    private static float errorSum;
    private static int lastError;
    private static boolean started;

    /**
     * Forgets the summed and the last error, so the next target starts afresh.
     */
    public static synchronized void cancelPid() {
        errorSum = 0;
        lastError = 0;
        started = false;
    }

    public static synchronized int getPidRotate(int centerX) {
        int error = centerX - 640;
        if (!started) {
            lastError = error;
            started = true;
        }
        errorSum += error;
        int rotate = 64 + Math.round(KP * error + KI * errorSum + KD * (error - lastError));
        lastError = error;
        return Math.max(0, Math.min(127, rotate));
    }
}
