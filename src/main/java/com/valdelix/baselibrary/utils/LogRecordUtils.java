package com.valdelix.baselibrary.utils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Appends timestamped lines to the current log file: one file a day, named yyyy-MM-dd.log, in the
 * folder "log" of the app's private files.
 */
public class LogRecordUtils {

    public static File getLogDir() {
        return new File(AppUtils.getContext().getFilesDir(), "log");
    }

    public static synchronized void addLog(String line) {
        Date now = new Date();
        File dir = getLogDir();
        dir.mkdirs();
        File file = new File(dir, new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now) + ".log");
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(now) + " " + line + "\n");
        } catch (IOException e) {
            LogUtils.e("addLog", e);
        }
    }
}
