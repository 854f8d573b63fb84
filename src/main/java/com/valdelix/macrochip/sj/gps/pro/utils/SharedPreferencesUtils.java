package com.valdelix.macrochip.sj.gps.pro.utils;

import android.content.Context;

import com.ws.maplibrary.model.LngLat;

import java.util.ArrayList;
import java.util.List;

/**
 * Saved plane positions. TODO(skeleton)
 */
public class SharedPreferencesUtils {

    public SharedPreferencesUtils(Context context) {
    }

    public void savePlaneLastLocation(double longitude, double latitude) {
    }

    public void nextPlaneIndex() {
    }

    public List<LngLat> getAllLocation() {
        return new ArrayList<>();
    }
}
