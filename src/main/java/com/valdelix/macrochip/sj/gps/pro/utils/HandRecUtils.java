package com.valdelix.macrochip.sj.gps.pro.utils;

import android.content.Context;

/**
 * Prepares the hand recogniser. TODO(skeleton)
 */
public class HandRecUtils {

    public static void initHandFile(Context context) {
    }
}
