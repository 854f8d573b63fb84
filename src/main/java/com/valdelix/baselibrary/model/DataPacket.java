package com.valdelix.baselibrary.model;

/**
 * One decoded video frame in I420 (Y plane, then U, then V).
 */
public class DataPacket {
    public final byte[] data;
    public final int width;
    public final int height;

    public DataPacket(byte[] data, int width, int height) {
        this.data = data;
        this.width = width;
        this.height = height;
    }
}
