package com.valdelix.baselibrary.egl.util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * GL helpers. TODO(skeleton)
 */
public class GlUtils {

    public static int[] createTextureYUV(int textureType) {
        return new int[3];
    }

    public static void checkGlError(String op) {
    }

    public static FloatBuffer createFloatBuffer(float[] coords) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(coords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(coords).position(0);
        return buffer;
    }
}
