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

    public DataFilter() {
        super(YUV_SHADER);
        mTexCoords = GlUtils.createFloatBuffer(FRAME_TEX_COORDS);
    }

    public int getTextureType() {
        return GLES30.GL_TEXTURE_2D;
    }

    /** The size is taken by initFramebuffer, which the renderer calls right after. */
    public void onInputSizeChanged(int width, int height) {
    }

    public void initFramebuffer(int width, int height) {
        setFramebufferSize(width, height);
    }

    /** The framebuffer has the frame's size; the display's does not matter here. */
    public void onDisplayChanged(int width, int height) {
    }

    public int drawFrameBuffer(DataPacket packet, int[] textureIds) {
        int ySize = mWidth * mHeight;
        GLES30.glPixelStorei(GLES30.GL_UNPACK_ALIGNMENT, 1);
        uploadPlane(textureIds[0], packet.data, 0, mWidth, mHeight);
        uploadPlane(textureIds[1], packet.data, ySize, mWidth / 2, mHeight / 2);
        uploadPlane(textureIds[2], packet.data, ySize + ySize / 4, mWidth / 2, mHeight / 2);
        return drawToFramebuffer(textureIds, "uTexY", "uTexU", "uTexV");
    }

    private static void uploadPlane(int texture, byte[] data, int offset, int width, int height) {
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, texture);
        GLES30.glTexImage2D(GLES30.GL_TEXTURE_2D, 0, GLES30.GL_R8, width, height, 0, GLES30.GL_RED,
                GLES30.GL_UNSIGNED_BYTE, ByteBuffer.wrap(data, offset, width * height));
    }

    public void setZoomScale(Zoom zoom, float scale) {
        setScale(scale);
    }

    public void setTranslation(float x, float y) {
        setShift(x, y);
    }

    public void setTexCoordArray(FloatBuffer texCoord) {
        mTexCoords = texCoord;
    }
}
