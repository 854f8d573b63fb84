/* Stand-in for the album module (com.photoalbum), which is not served: lists the media files of Setting.savePath. */
package com.photoalbum.utils;

import com.photoalbum.listener.EditListener;

import java.util.ArrayList;
import java.util.List;

public class EditListenerUtils {
    private static final List<EditListener> listeners = new ArrayList<>();

    public static void addListener(EditListener listener) {
        listeners.add(listener);
    }

    public static void removeListener(EditListener listener) {
        listeners.remove(listener);
    }

    /** Tells every listener that the page of this type (0 photos, 1 videos) entered or left edit mode. */
    public static void setEdit(int type, boolean edit) {
        for (EditListener listener : new ArrayList<>(listeners)) {
            listener.onEdit(type, edit);
        }
    }
}
