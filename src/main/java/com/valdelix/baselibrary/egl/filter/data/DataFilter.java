package com.valdelix.baselibrary.egl.filter.data;

import android.opengl.GLES30;

import com.valdelix.baselibrary.egl.filter.base.GlFilter;
import com.valdelix.baselibrary.egl.util.GlUtils;
import com.valdelix.baselibrary.egl.util.Zoom;
import com.valdelix.baselibrary.model.DataPacket;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

/**
 * Uploads the Y, U and V planes of an I420 frame to three textures and turns them into RGB in a
 * framebuffer texture of the frame's size, applying the preview zoom and translation.
 */
public class DataFilter extends GlFilter {

    private static final String YUV_SHADER = "#version 300 es\n"
            + "precision mediump float;\n"
            + "uniform sampler2D uTexY;\n"
            + "uniform sampler2D uTexU;\n"
            + "uniform sampler2D uTexV;\n"
            + "in vec2 vTexCoord;\n"
            + "out vec4 fragColor;\n"
            + "void main() {\n"
            + "    float y = texture(uTexY, vTexCoord).r;\n"
            + "    float u = texture(uTexU, vTexCoord).r - 0.5;\n"
            + "    float v = texture(uTexV, vTexCoord).r - 0.5;\n"
            + "    fragColor = vec4(y + 1.402 * v, y - 0.344 * u - 0.714 * v, y + 1.772 * u, 1.0);\n"
            + "}\n";

    /** The frame's first row is at texture row 0: drawn at the top, so the framebuffer is upright. */
    private static final float[] FRAME_TEX_COORDS = {0, 1, 1, 1, 0, 0, 1, 0};

    private int mWidth;
    private int mHeight;
    /** {framebuffer, texture}, built on the GL thread once the size is known. */
    private int[] mFramebuffer;
    private boolean mFramebufferChanged;
    private float mScale = 1;
    private float mTranslationX;
    private float mTranslationY;

    public DataFilter() {
        super(YUV_SHADER);
        mTexCoords = GlUtils.createFloatBuffer(FRAME_TEX_COORDS);
    }

    public int getTextureType() {
        return GLES30.GL_TEXTURE_2D;
    }

    public void onInputSizeChanged(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    /**
     * The renderer reports a new size on the thread that delivers the frames, so the framebuffer
     * is only marked here and rebuilt by the next draw on the GL thread.
     */
    public void initFramebuffer(int width, int height) {
        mFramebufferChanged = true;
    }

    /** The framebuffer has the frame's size; the display's does not matter here. */
    public void onDisplayChanged(int width, int height) {
    }

    public int drawFrameBuffer(DataPacket packet, int[] textureIds) {
        if (mFramebufferChanged) {
            GlUtils.deleteFramebuffer(mFramebuffer);
            mFramebuffer = GlUtils.createFramebuffer(mWidth, mHeight);
            mFramebufferChanged = false;
        }
        int ySize = mWidth * mHeight;
        GLES30.glPixelStorei(GLES30.GL_UNPACK_ALIGNMENT, 1);
        uploadPlane(textureIds[0], packet.data, 0, mWidth, mHeight);
        uploadPlane(textureIds[1], packet.data, ySize, mWidth / 2, mHeight / 2);
        uploadPlane(textureIds[2], packet.data, ySize + ySize / 4, mWidth / 2, mHeight / 2);

        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, mFramebuffer[0]);
        GLES30.glViewport(0, 0, mWidth, mHeight);
        GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT);
        drawQuad(textureIds, "uTexY", "uTexU", "uTexV");
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, 0);
        return mFramebuffer[1];
    }

    private static void uploadPlane(int texture, byte[] data, int offset, int width, int height) {
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, texture);
        GLES30.glTexImage2D(GLES30.GL_TEXTURE_2D, 0, GLES30.GL_R8, width, height, 0, GLES30.GL_RED,
                GLES30.GL_UNSIGNED_BYTE, ByteBuffer.wrap(data, offset, width * height));
    }

    public void setZoomScale(Zoom zoom, float scale) {
        mScale = scale;
        setTransform(mScale, mTranslationX, mTranslationY);
    }

    public void setTranslation(float x, float y) {
        mTranslationX = x;
        mTranslationY = y;
        setTransform(mScale, mTranslationX, mTranslationY);
    }

    public void setTexCoordArray(FloatBuffer texCoord) {
        mTexCoords = texCoord;
    }

    @Override
    public void release() {
        super.release();
        GlUtils.deleteFramebuffer(mFramebuffer);
        mFramebuffer = null;
    }
}
