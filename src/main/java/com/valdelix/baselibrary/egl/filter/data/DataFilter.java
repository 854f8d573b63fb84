package com.valdelix.baselibrary.egl.filter.data;

import com.valdelix.baselibrary.egl.util.Zoom;
import com.valdelix.baselibrary.model.DataPacket;

import java.nio.FloatBuffer;

/**
 * Turns a YUV DataPacket into an RGB texture. TODO(skeleton)
 */
public class DataFilter {

    public int getTextureType() {
        return 0;
    }

    public void onInputSizeChanged(int width, int height) {
    }

    public void initFramebuffer(int width, int height) {
    }

    public void onDisplayChanged(int width, int height) {
    }

    public int drawFrameBuffer(DataPacket packet, int[] textureIds) {
        return 0;
    }

    public void setZoomScale(Zoom zoom, float scale) {
    }

    public void setTranslation(float x, float y) {
    }

    public void setTexCoordArray(FloatBuffer texCoord) {
    }

    public void release() {
    }
}
