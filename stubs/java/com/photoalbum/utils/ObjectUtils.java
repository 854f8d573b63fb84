/* Stand-in for the album module (com.photoalbum), which is not served: lists the media files of Setting.savePath. */
package com.photoalbum.utils;

public class ObjectUtils {
    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
