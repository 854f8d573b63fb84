package com.valdelix.baselibrary.egl.util;

import android.opengl.GLES30;

import com.valdelix.baselibrary.utils.LogUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * GL helpers shared by the filters. Every method runs on the GL thread.
 */
public class GlUtils {

    /** Full-screen quad as a triangle strip: bottom left, bottom right, top left, top right. */
    public static final float[] VERTICES = {-1, -1, 1, -1, -1, 1, 1, 1};
    /** Texture coordinates matching VERTICES, texture row 0 at the bottom. */
    public static final float[] TEX_COORDS = {0, 0, 1, 0, 0, 1, 1, 1};

    /** Vertex shader of every filter: the quad under a transform matrix. */
    public static final String VERTEX_SHADER = "#version 300 es\n"
            + "uniform mat4 uMatrix;\n"
            + "in vec4 aPosition;\n"
            + "in vec2 aTexCoord;\n"
            + "out vec2 vTexCoord;\n"
            + "void main() {\n"
            + "    gl_Position = uMatrix * aPosition;\n"
            + "    vTexCoord = aTexCoord;\n"
            + "}\n";

    /** Fragment shader that copies an RGB texture. */
    public static final String COPY_SHADER = "#version 300 es\n"
            + "precision mediump float;\n"
            + "uniform sampler2D uTexture;\n"
            + "in vec2 vTexCoord;\n"
            + "out vec4 fragColor;\n"
            + "void main() {\n"
            + "    fragColor = texture(uTexture, vTexCoord);\n"
            + "}\n";

    /**
     * Three single-channel textures, for the Y, U and V planes.
     */
    public static int[] createTextureYUV(int textureType) {
        int[] textures = new int[3];
        GLES30.glGenTextures(3, textures, 0);
        for (int texture : textures) {
            GLES30.glBindTexture(textureType, texture);
            setTextureParameters(textureType);
        }
        checkGlError("createTextureYUV");
        return textures;
    }

    /**
     * An RGBA texture of the given size with a framebuffer drawing into it: {framebuffer, texture}.
     */
    public static int[] createFramebuffer(int width, int height) {
        int[] ids = new int[2];
        GLES30.glGenFramebuffers(1, ids, 0);
        GLES30.glGenTextures(1, ids, 1);
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, ids[1]);
        setTextureParameters(GLES30.GL_TEXTURE_2D);
        GLES30.glTexImage2D(GLES30.GL_TEXTURE_2D, 0, GLES30.GL_RGBA, width, height, 0, GLES30.GL_RGBA, GLES30.GL_UNSIGNED_BYTE, null);
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, ids[0]);
        GLES30.glFramebufferTexture2D(GLES30.GL_FRAMEBUFFER, GLES30.GL_COLOR_ATTACHMENT0, GLES30.GL_TEXTURE_2D, ids[1], 0);
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, 0);
        checkGlError("createFramebuffer");
        return ids;
    }

    public static void deleteFramebuffer(int[] ids) {
        if (ids != null) {
            GLES30.glDeleteFramebuffers(1, ids, 0);
            GLES30.glDeleteTextures(1, ids, 1);
        }
    }

    private static void setTextureParameters(int textureType) {
        GLES30.glTexParameteri(textureType, GLES30.GL_TEXTURE_MIN_FILTER, GLES30.GL_LINEAR);
        GLES30.glTexParameteri(textureType, GLES30.GL_TEXTURE_MAG_FILTER, GLES30.GL_LINEAR);
        GLES30.glTexParameteri(textureType, GLES30.GL_TEXTURE_WRAP_S, GLES30.GL_CLAMP_TO_EDGE);
        GLES30.glTexParameteri(textureType, GLES30.GL_TEXTURE_WRAP_T, GLES30.GL_CLAMP_TO_EDGE);
    }

    /**
     * Compiles and links a program; the log of a failed step is written out.
     */
    public static int createProgram(String vertexSource, String fragmentSource) {
        int program = GLES30.glCreateProgram();
        GLES30.glAttachShader(program, loadShader(GLES30.GL_VERTEX_SHADER, vertexSource));
        GLES30.glAttachShader(program, loadShader(GLES30.GL_FRAGMENT_SHADER, fragmentSource));
        GLES30.glLinkProgram(program);
        int[] status = new int[1];
        GLES30.glGetProgramiv(program, GLES30.GL_LINK_STATUS, status, 0);
        if (program != 0 && status[0] != GLES30.GL_TRUE) {
            LogUtils.e("link failed: " + GLES30.glGetProgramInfoLog(program));
        }
        return program;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES30.glCreateShader(type);
        GLES30.glShaderSource(shader, source);
        GLES30.glCompileShader(shader);
        int[] status = new int[1];
        GLES30.glGetShaderiv(shader, GLES30.GL_COMPILE_STATUS, status, 0);
        if (shader != 0 && status[0] == 0) {
            LogUtils.e("compile failed: " + GLES30.glGetShaderInfoLog(shader));
        }
        return shader;
    }

    public static void checkGlError(String op) {
        int error = GLES30.glGetError();
        if (error != GLES30.GL_NO_ERROR) {
            LogUtils.e(op + ": glError 0x" + Integer.toHexString(error));
        }
    }

    public static FloatBuffer createFloatBuffer(float[] coords) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(coords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(coords).position(0);
        return buffer;
    }
}
