/*
 * Answers whether the phone has a GPS receiver by asking the package manager for the GPS location
 * feature.
 */
package com.valdelix.macrochip.sj.gps.pro.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class DeviceUtils {

    /**
     * The phone has a GPS receiver.
     */
    public static boolean isSupport(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);
    }
}
