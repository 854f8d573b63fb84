package com.valdelix.baselibrary.model;

/**
 * Picture sizes a photo can be saved in.
 */
public enum MediaPixel {
    P_720(1280, 720);

    public final int width;
    public final int height;

    MediaPixel(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
