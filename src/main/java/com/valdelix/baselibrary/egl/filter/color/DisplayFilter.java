package com.valdelix.baselibrary.egl.filter.color;

/**
 * Draws a texture to the screen. TODO(skeleton)
 */
public class DisplayFilter {

    public void onInputSizeChanged(int width, int height) {
    }

    public void onDisplayChanged(int width, int height) {
    }

    public void drawFrame(int textureId) {
    }

    public void drawFrameSplit(int textureId) {
    }

    public void release() {
    }
}
