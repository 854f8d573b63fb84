package com.valdelix.macrochip.sj.gps.pro.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.ws.maplibrary.model.LngLat;

import java.util.ArrayList;
import java.util.List;

/**
 * The plane's last positions, one per flight, in five slots used in turn: each slot holds
 * "longitude,latitude,time" and the current slot is overwritten until nextPlaneIndex moves on.
 */
public class SharedPreferencesUtils {

    private static final int SLOTS = 5;
    private static final String KEY_INDEX = "plane_index";
    private static final String KEY_LOCATION = "plane_location_";

    private SharedPreferences preferences;

    public SharedPreferencesUtils(Context context) {
        preferences = context.getSharedPreferences("plane_location", Context.MODE_PRIVATE);
    }

    public void savePlaneLastLocation(double longitude, double latitude) {
        preferences.edit().putString(KEY_LOCATION + preferences.getInt(KEY_INDEX, 0),
                longitude + "," + latitude + "," + System.currentTimeMillis()).apply();
    }

    public void nextPlaneIndex() {
        preferences.edit().putInt(KEY_INDEX, (preferences.getInt(KEY_INDEX, 0) + 1) % SLOTS).apply();
    }

    /**
     * The filled slots in slot order, in a list the caller may change.
     */
    public List<LngLat> getAllLocation() {
        List<LngLat> list = new ArrayList<>();
        for (int i = 0; i < SLOTS; i++) {
            String value = preferences.getString(KEY_LOCATION + i, null);
            if (value != null) {
                String[] parts = value.split(",");
                list.add(new LngLat(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]), Long.parseLong(parts[2])));
            }
        }
        return list;
    }
}
