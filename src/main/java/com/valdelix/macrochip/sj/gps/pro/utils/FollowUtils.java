package com.valdelix.macrochip.sj.gps.pro.utils;

/**
 * PID for visual tracking. TODO(skeleton)
 */
public class FollowUtils {

    public static void cancelPid() {
    }

    public static int getPidRotate(int centerX) {
        return 64;
    }
}
