/*
 * Reads and writes four flight-limit values in the private "fly_setting" preferences file. Each
 * getter returns its default while its key has never been saved. Each setter saves one key with
 * apply(), so later getters on this object see the new value at once while the write to disk goes
 * on in the background.
 */
package com.valdelix.macrochip.sj.gps.pro.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Flight-limit settings in SharedPreferences. Until the first save they are the beginner values:
 * beginner mode on, distance 15 (shown doubled), altitude 30, return altitude 25.
 */
public class SettingSPUtils {

    private static final String NAME = "fly_setting";
    private static final String NOVICE = "novice";
    private static final String DISTANCE = "distance";
    private static final String FLY_ALTITUDE = "fly_altitude";
    private static final String RETURN_ALTITUDE = "return_altitude";

    private SharedPreferences sp;

    public SettingSPUtils(Context context) {
        sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * The stored number is returned as it is; no doubling happens here.
     */
    public int getDistance() {
        return sp.getInt(DISTANCE, 15);
    }

    public int getFlyAltitude() {
        return sp.getInt(FLY_ALTITUDE, 30);
    }

    public int getReturnAltitude() {
        return sp.getInt(RETURN_ALTITUDE, 25);
    }

    public boolean isNovice() {
        return sp.getBoolean(NOVICE, true);
    }

    /**
     * Setters check no range, so any int or flag given is stored and later read back unchanged.
     */
    public void setNovice(boolean novice) {
        sp.edit().putBoolean(NOVICE, novice).apply();
    }

    public void setDistance(int distance) {
        sp.edit().putInt(DISTANCE, distance).apply();
    }

    public void setFlyAltitude(int altitude) {
        sp.edit().putInt(FLY_ALTITUDE, altitude).apply();
    }

    public void setReturnAltitude(int altitude) {
        sp.edit().putInt(RETURN_ALTITUDE, altitude).apply();
    }
}
