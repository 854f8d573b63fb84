/* Stand-in for the album module (com.photoalbum), which is not served: lists the media files of Setting.savePath. */
package com.photoalbum.fragment;

/** TODO(skeleton) */
public class PhotoFragment extends XsBaseFragment {
}
