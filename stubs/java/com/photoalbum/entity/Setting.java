/* Stand-in for the album module (com.photoalbum), which is not served: lists the media files of Setting.savePath. */
package com.photoalbum.entity;

import java.util.Locale;

public class Setting {
    public static String savePath;
    public static Locale locale;
    public static Object shareTarget;
    public static Object returnTarget;
    public static boolean showCamera;
    public static boolean gridVideo;

    /**
     * Keeps the album's settings: the locale of its screens and, last, whether the videos are a
     * grid (VideoGridFragment) rather than a list (VideoFragment). The two references and the
     * first flag are kept as given; the app passes null, null and false, and the stand-in reads
     * none of them.
     */
    public static void init(Locale locale, Object shareTarget, Object returnTarget, boolean showCamera, boolean gridVideo) {
        Setting.locale = locale;
        Setting.shareTarget = shareTarget;
        Setting.returnTarget = returnTarget;
        Setting.showCamera = showCamera;
        Setting.gridVideo = gridVideo;
    }
}
