/*
 * All output passes through one static showLog flag; i and e join their arguments into one line
 * under a single tag, while print writes to standard output.
 */
package com.valdelix.baselibrary.utils;

import android.util.Log;

/**
 * Logcat wrapper; silent after setShowLog(false).
 */
public class LogUtils {
    private static final String TAG = "LogUtils";
    private static boolean showLog = true;

    public static void setShowLog(boolean show) {
        showLog = show;
    }

    public static void i(Object... msgs) {
        if (showLog) {
            Log.i(TAG, join(msgs));
        }
    }

    public static void e(Object... msgs) {
        if (showLog) {
            Log.e(TAG, join(msgs));
        }
    }

    public static void print(String msg) {
        if (showLog) {
            System.out.println(msg);
        }
    }

    /**
     * Joins with single spaces; a Throwable becomes its full stack trace and null becomes the text
     * null, so ("open", null) gives "open null".
     */
    private static String join(Object... msgs) {
        StringBuilder sb = new StringBuilder();
        for (Object msg : msgs) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(msg instanceof Throwable ? Log.getStackTraceString((Throwable) msg) : String.valueOf(msg));
        }
        return sb.toString();
    }
}
