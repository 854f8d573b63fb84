package com.valdelix.baselibrary.utils;

import android.content.Context;

/**
 * Plays short raw sounds. TODO(skeleton)
 */
public class SoundPoolUtil {
    public static void play(Context context, int rawRes) {
    }
}
