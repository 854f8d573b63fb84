/*
 * Holds a static Context set by init; isDebug reads its debuggable flag, while isChinese reads
 * only the default locale.
 */
package com.valdelix.baselibrary.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.util.Locale;

public class AppUtils {
    private static Context context;

    public static void init(Context app) {
        // Keeps the application context when there is one, so the static field does not hold on to
        // the component that was passed in.
        context = app.getApplicationContext() == null ? app : app.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static boolean isDebug() {
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isChinese() {
        return Locale.getDefault().getLanguage().equals(Locale.CHINESE.getLanguage());
    }
}
