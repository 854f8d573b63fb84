package com.valdelix.baselibrary.egl.filter.base;

import android.opengl.GLES30;
import android.opengl.Matrix;

import com.valdelix.baselibrary.egl.util.GlUtils;

import java.nio.FloatBuffer;

/**
 * A program that draws the full-screen quad with textures under a transform matrix; the base of
 * the data, real-time and display filters. Built and used on the GL thread.
 */
public class GlFilter {
    private final int mProgram;
    private final int mPositionLoc;
    private final int mTexCoordLoc;
    private final int mMatrixLoc;
    private final FloatBuffer mVertices = GlUtils.createFloatBuffer(GlUtils.VERTICES);
    protected FloatBuffer mTexCoords = GlUtils.createFloatBuffer(GlUtils.TEX_COORDS);
    private final float[] mMatrix = new float[16];
    private float mScale = 1;
    private float mTranslationX;
    private float mTranslationY;
    protected int mWidth;
    protected int mHeight;
    /** {framebuffer, texture}, built on the GL thread once the size is known. */
    private int[] mFramebuffer;
    private boolean mFramebufferChanged;

    public GlFilter(String fragmentShader) {
        mProgram = GlUtils.createProgram(GlUtils.VERTEX_SHADER, fragmentShader);
        mPositionLoc = GLES30.glGetAttribLocation(mProgram, "aPosition");
        mTexCoordLoc = GLES30.glGetAttribLocation(mProgram, "aTexCoord");
        mMatrixLoc = GLES30.glGetUniformLocation(mProgram, "uMatrix");
        Matrix.setIdentityM(mMatrix, 0);
    }

    /**
     * Zoom: scales about the centre.
     */
    protected void setScale(float scale) {
        mScale = scale;
        updateMatrix();
    }

    /**
     * Shifts by x and y in GL units (2 is the whole width/height), after the zoom.
     */
    protected void setShift(float x, float y) {
        mTranslationX = x;
        mTranslationY = y;
        updateMatrix();
    }

    protected boolean isTransformed() {
        return mScale != 1 || mTranslationX != 0 || mTranslationY != 0;
    }

    private void updateMatrix() {
        Matrix.setIdentityM(mMatrix, 0);
        Matrix.translateM(mMatrix, 0, mTranslationX, mTranslationY, 0);
        Matrix.scaleM(mMatrix, 0, mScale, mScale, 1);
    }

    /**
     * Sizes are reported on the thread that delivers the frames, so the framebuffer is only marked
     * here and rebuilt by the next draw on the GL thread.
     */
    protected void setFramebufferSize(int width, int height) {
        mWidth = width;
        mHeight = height;
        mFramebufferChanged = true;
    }

    /**
     * Draws the quad into the filter's framebuffer, of the frame's size, and returns its texture.
     */
    protected int drawToFramebuffer(int[] textures, String... samplers) {
        if (mFramebufferChanged) {
            GlUtils.deleteFramebuffer(mFramebuffer);
            mFramebuffer = GlUtils.createFramebuffer(mWidth, mHeight);
            mFramebufferChanged = false;
        }
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, mFramebuffer[0]);
        GLES30.glViewport(0, 0, mWidth, mHeight);
        GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT);
        drawQuad(textures, samplers);
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, 0);
        return mFramebuffer[1];
    }

    /**
     * Binds textures[i] to texture unit i and to samplers[i], then draws the quad into the bound
     * framebuffer and viewport.
     */
    protected void drawQuad(int[] textures, String... samplers) {
        GLES30.glUseProgram(mProgram);
        for (int i = 0; i < samplers.length; i++) {
            GLES30.glActiveTexture(GLES30.GL_TEXTURE0 + i);
            GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, textures[i]);
            GLES30.glUniform1i(GLES30.glGetUniformLocation(mProgram, samplers[i]), i);
        }
        GLES30.glUniformMatrix4fv(mMatrixLoc, 1, false, mMatrix, 0);
        GLES30.glEnableVertexAttribArray(mPositionLoc);
        GLES30.glVertexAttribPointer(mPositionLoc, 2, GLES30.GL_FLOAT, false, 0, mVertices);
        GLES30.glEnableVertexAttribArray(mTexCoordLoc);
        GLES30.glVertexAttribPointer(mTexCoordLoc, 2, GLES30.GL_FLOAT, false, 0, mTexCoords);
        GLES30.glDrawArrays(GLES30.GL_TRIANGLE_STRIP, 0, 4);
        GLES30.glDisableVertexAttribArray(mPositionLoc);
        GLES30.glDisableVertexAttribArray(mTexCoordLoc);
        GlUtils.checkGlError("drawQuad");
    }

    public void release() {
        GLES30.glDeleteProgram(mProgram);
        GlUtils.deleteFramebuffer(mFramebuffer);
        mFramebuffer = null;
    }
}
