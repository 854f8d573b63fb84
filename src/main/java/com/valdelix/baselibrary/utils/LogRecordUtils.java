package com.valdelix.baselibrary.utils;

/**
 * Appends timestamped lines to the current log file. TODO(skeleton)
 */
public class LogRecordUtils {
    public static void addLog(String line) {
    }
}
