/* Stand-in for the album module (com.photoalbum), which is not served: lists the media files of Setting.savePath. */
package com.photoalbum.listener;

public interface EditListener {
    void onEdit(int type, boolean edit);
}
