/* Stand-in for the album module (com.photoalbum), which is not served: lists the media files of Setting.savePath. */
package com.photoalbum.fragment;

/** The videos (mp4) of Setting.savePath in a grid; edit type 1. */
public class VideoGridFragment extends XsBaseFragment {
    public VideoGridFragment() {
        super(1, true);
    }
}
