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

    public GlFilter(String fragmentShader) {
        mProgram = GlUtils.createProgram(GlUtils.VERTEX_SHADER, fragmentShader);
        mPositionLoc = GLES30.glGetAttribLocation(mProgram, "aPosition");
        mTexCoordLoc = GLES30.glGetAttribLocation(mProgram, "aTexCoord");
        mMatrixLoc = GLES30.glGetUniformLocation(mProgram, "uMatrix");
        Matrix.setIdentityM(mMatrix, 0);
    }

    /**
     * Scales about the centre, then shifts by x and y in GL units (2 is the whole width/height).
     */
    protected void setTransform(float scale, float x, float y) {
        Matrix.setIdentityM(mMatrix, 0);
        Matrix.translateM(mMatrix, 0, x, y, 0);
        Matrix.scaleM(mMatrix, 0, scale, scale, 1);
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
    }
}
