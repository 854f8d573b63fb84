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

    /** TODO(skeleton): argument meanings. */
    public static void init(Locale locale, Object shareTarget, Object returnTarget, boolean showCamera, boolean gridVideo) {
        Setting.locale = locale;
        Setting.shareTarget = shareTarget;
        Setting.returnTarget = returnTarget;
        Setting.showCamera = showCamera;
        Setting.gridVideo = gridVideo;
    }
}
