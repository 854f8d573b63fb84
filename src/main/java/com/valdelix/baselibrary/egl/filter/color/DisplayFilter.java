package com.valdelix.baselibrary.egl.filter.color;

import android.opengl.GLES30;

import com.valdelix.baselibrary.egl.filter.base.GlFilter;
import com.valdelix.baselibrary.egl.util.GlUtils;

/**
 * Draws a texture to the screen: whole into the current viewport, or twice side by side for VR.
 */
public class DisplayFilter extends GlFilter {
    private int mInputWidth;
    private int mInputHeight;
    private int mDisplayWidth;
    private int mDisplayHeight;

    public DisplayFilter() {
        super(GlUtils.COPY_SHADER);
    }

    public void onInputSizeChanged(int width, int height) {
        mInputWidth = width;
        mInputHeight = height;
    }

    public void onDisplayChanged(int width, int height) {
        mDisplayWidth = width;
        mDisplayHeight = height;
    }

    public void drawFrame(int textureId) {
        drawQuad(new int[]{textureId}, "uTexture");
    }

    /**
     * One copy in each half of the screen, each keeping the frame's shape, centred vertically.
     */
    public void drawFrameSplit(int textureId) {
        int half = mDisplayWidth / 2;
        int height = half * mInputHeight / mInputWidth;
        int y = (mDisplayHeight - height) / 2;
        GLES30.glViewport(0, 0, mDisplayWidth, mDisplayHeight);
        GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT);
        GLES30.glViewport(0, y, half, height);
        drawFrame(textureId);
        GLES30.glViewport(half, y, half, height);
        drawFrame(textureId);
    }
}
