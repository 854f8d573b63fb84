package com.valdelix.baselibrary.opengles;

import com.valdelix.baselibrary.egl.render.SurfaceRenderer;
import com.valdelix.baselibrary.model.DataPacket;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The video renderer: takes the decoded YUV frames, draws them through SurfaceRenderer and hands
 * each one to the frame listener.
 */
public class GLFrameRenderer extends SurfaceRenderer {

    /** Size of the video view in pixels, set as soon as it is laid out. */
    public static int mScreenWidth;
    public static int mScreenHeight;

    private OnYuvUpdateListener onYuvUpdateListener;
    private volatile DataPacket mFrame;
    private boolean mVr;

    /**
     * A new surface (first start or after the GL context was lost) needs new filters sized anew:
     * the old ones are released so that the next frame sets every size again.
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        release();
        super.onSurfaceCreated(gl, config);
    }

    /**
     * One I420 frame, from the SDK's thread. The listener gets every frame, also those the
     * renderer drops before its surface exists.
     */
    public void updateYuv(byte[] yuv, int width, int height) {
        mFrame = new DataPacket(yuv, width, height);
        setFrameBuffer(mFrame, width, height);
        if (onYuvUpdateListener != null) {
            onYuvUpdateListener.onUpdate(yuv, width, height);
        }
    }

    /** The latest frame, or null before the first one. */
    public DataPacket getFrame() {
        return mFrame;
    }

    @Override
    public void switchVR(boolean isVR) {
        mVr = isVR;
        super.switchVR(isVR);
    }

    public boolean isVR() {
        return mVr;
    }

    public void setOnYuvUpdateListener(OnYuvUpdateListener onYuvUpdateListener) {
        this.onYuvUpdateListener = onYuvUpdateListener;
    }

    public interface OnYuvUpdateListener {
        void onUpdate(byte[] yuv, int width, int height);
    }
}
