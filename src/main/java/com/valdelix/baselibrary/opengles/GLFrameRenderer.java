package com.valdelix.baselibrary.opengles;

import com.valdelix.baselibrary.egl.render.SurfaceRenderer;

/**
 * The video renderer. TODO(skeleton)
 */
public class GLFrameRenderer extends SurfaceRenderer {

    public static int mScreenWidth;
    public static int mScreenHeight;

    private OnYuvUpdateListener onYuvUpdateListener;

    public void setOnYuvUpdateListener(OnYuvUpdateListener onYuvUpdateListener) {
        this.onYuvUpdateListener = onYuvUpdateListener;
    }

    public interface OnYuvUpdateListener {
        void onUpdate(byte[] yuv, int width, int height);
    }
}
