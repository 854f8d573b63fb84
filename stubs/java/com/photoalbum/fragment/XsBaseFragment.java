/* Stand-in for the album module (com.photoalbum), which is not served: lists the media files of Setting.savePath. */
package com.photoalbum.fragment;

import android.support.v4.app.Fragment;

/** TODO(skeleton) */
public class XsBaseFragment extends Fragment {
    public void onSelectAll(boolean selectAll) {
    }

    public void onShare() {
    }

    public void onDelete() {
    }
}
