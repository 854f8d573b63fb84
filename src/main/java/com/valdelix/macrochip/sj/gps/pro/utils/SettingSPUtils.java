package com.valdelix.macrochip.sj.gps.pro.utils;

import android.content.Context;

/**
 * Flight-limit settings. TODO(skeleton)
 */
public class SettingSPUtils {

    public SettingSPUtils(Context context) {
    }

    public int getDistance() {
        return 15;
    }

    public int getFlyAltitude() {
        return 30;
    }

    public int getReturnAltitude() {
        return 25;
    }

    public boolean isNovice() {
        return true;
    }

    public void setNovice(boolean novice) {
    }

    public void setDistance(int distance) {
    }

    public void setFlyAltitude(int altitude) {
    }

    public void setReturnAltitude(int altitude) {
    }
}
