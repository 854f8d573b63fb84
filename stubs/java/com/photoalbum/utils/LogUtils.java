/* Stand-in for the album module (com.photoalbum), which is not served: lists the media files of Setting.savePath. */
package com.photoalbum.utils;

import android.util.Log;

public class LogUtils {
    public static void i(String msg) {
        Log.i("photoalbum", msg);
    }
}
