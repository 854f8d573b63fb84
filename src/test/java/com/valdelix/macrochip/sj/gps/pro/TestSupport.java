package com.valdelix.macrochip.sj.gps.pro;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.valdelix.baselibrary.model.ConfigureInfo;

import java.util.concurrent.Callable;

import standin.DroneStandIn;

/**
 * Shared by the tests: the drone stand-in on this machine, and waiting on the main looper.
 */
public final class TestSupport {

    public static DroneStandIn startDrone() {
        DroneStandIn drone = new DroneStandIn(ConfigureInfo.TCP_PORT, ConfigureInfo.UDP_PORT);
        drone.start();
        return drone;
    }

    /**
     * Runs what is due on the main looper until the condition holds; false when the time is up.
     */
    public static boolean idleUntil(long timeoutMs, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(20, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        return condition.call();
    }
}
