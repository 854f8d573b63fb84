/* Stand-in for the album module (com.photoalbum), which is not served: lists the media files of Setting.savePath. */
package com.photoalbum.fragment;

/** The photos (jpg, png) of Setting.savePath in a grid; edit type 0. */
public class PhotoFragment extends XsBaseFragment {
    public PhotoFragment() {
        super(0, true);
    }
}
