package com.valdelix.baselibrary.egl.filter.base;

import android.opengl.GLES30;

import com.valdelix.baselibrary.egl.filter.type.FilterType;
import com.valdelix.baselibrary.egl.util.GlUtils;
import com.valdelix.baselibrary.egl.util.Zoom;

/**
 * The real-time filter group, between the data filter and the display: it applies the chosen
 * filter type and the zoom and translation into a framebuffer of its own. With SOURCE, no zoom
 * and no translation it passes the texture through untouched.
 */
public class AFilterGroup extends GlFilter {
    private FilterType mFilterType = FilterType.SOURCE;
    private int mWidth;
    private int mHeight;
    /** {framebuffer, texture}, built on the GL thread once the size is known. */
    private int[] mFramebuffer;
    private boolean mFramebufferChanged;
    private float mScale = 1;
    private float mTranslationX;
    private float mTranslationY;

    public AFilterGroup() {
        super(GlUtils.COPY_SHADER);
    }

    /** Marks the framebuffer for a rebuild on the GL thread (see DataFilter.initFramebuffer). */
    public void onInputSizeChanged(int width, int height) {
        mWidth = width;
        mHeight = height;
        mFramebufferChanged = true;
    }

    /** The group draws at the frame's size; the display's does not matter here. */
    public void onDisplayChanged(int width, int height) {
    }

    public int drawFrameBuffer(int textureId) {
        if (mFilterType == FilterType.SOURCE && mScale == 1 && mTranslationX == 0 && mTranslationY == 0) {
            return textureId;
        }
        if (mFramebufferChanged) {
            GlUtils.deleteFramebuffer(mFramebuffer);
            mFramebuffer = GlUtils.createFramebuffer(mWidth, mHeight);
            mFramebufferChanged = false;
        }
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, mFramebuffer[0]);
        GLES30.glViewport(0, 0, mWidth, mHeight);
        GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT);
        drawQuad(new int[]{textureId}, "uTexture");
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, 0);
        return mFramebuffer[1];
    }

    public void changeFilter(FilterType filterType) {
        mFilterType = filterType;
    }

    public void changeZoomScale(Zoom zoom, float scale) {
        mScale = scale;
        setTransform(mScale, mTranslationX, mTranslationY);
    }

    public void changeTranslation(float x, float y) {
        mTranslationX = x;
        mTranslationY = y;
        setTransform(mScale, mTranslationX, mTranslationY);
    }

    public FilterType getFilterType() {
        return mFilterType;
    }

    @Override
    public void release() {
        super.release();
        GlUtils.deleteFramebuffer(mFramebuffer);
        mFramebuffer = null;
    }
}
