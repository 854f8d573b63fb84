package com.valdelix.baselibrary.base;

import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.fh.lib.PlayInfo;
import com.fh.lib.StreamClient;
import com.valdelix.baselibrary.opengles.GLFrameRenderer;

/**
 * Video screen: mLayout holds the GL video surface (child 0) and, over it, the layout given to
 * setContentView. While shown it takes the SDK's callbacks and draws each frame.
 */
public class BaseOpenGlActivity extends BaseActivity implements StreamClient.VideoListener {

    protected FrameLayout mLayout;
    public GLFrameRenderer mFrameRender;
    private GLSurfaceView mGlView;
    private boolean showPhotoAnimation = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFrameRender = new GLFrameRenderer();
        mGlView = new GLSurfaceView(this);
        mGlView.setEGLContextClientVersion(3);
        mGlView.setRenderer(mFrameRender);
        mGlView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        mGlView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                GLFrameRenderer.mScreenWidth = right - left;
                GLFrameRenderer.mScreenHeight = bottom - top;
            }
        });
        mLayout = new FrameLayout(this);
        mLayout.addView(mGlView);
        super.setContentView(mLayout);
    }

    @Override
    public void setContentView(int layoutResID) {
        getLayoutInflater().inflate(layoutResID, mLayout, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mGlView.onResume();
        StreamClient.setVideoListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StreamClient.setVideoListener(null);
        mGlView.onPause();
    }

    /**
     * Whether this screen plays its own shutter animation; a subclass that draws one turns it
     * off before onCreate.
     */
    public void setShowPhotoAnimation(boolean showPhotoAnimation) {
        this.showPhotoAnimation = showPhotoAnimation;
    }

    /**
     * The SDK's callback, on its thread: type 5 is an I420 frame of PlayInfo's video size, drawn
     * and handed to the frame listener; subclasses add their own handling and call this.
     */
    @Override
    public void onCbData(int type, byte[] data, int len) {
        if (type == 5) {
            mFrameRender.updateYuv(data, PlayInfo.videoWidth, PlayInfo.videoHeight);
            mGlView.requestRender();
        }
    }
}
