package com.valdelix.baselibrary.connect.image;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.opengl.GLES30;

import com.valdelix.baselibrary.egl.filter.type.FilterType;
import com.valdelix.baselibrary.egl.util.GlUtils;
import com.valdelix.baselibrary.egl.util.Zoom;
import com.valdelix.baselibrary.model.ConfigureInfo;
import com.valdelix.baselibrary.model.DataPacket;
import com.valdelix.baselibrary.model.MediaPixel;
import com.valdelix.baselibrary.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

/**
 * Saves a photo as a JPEG of the picture size with the camera's EXIF make and model: from the
 * shown frame (read back from GL) or, for an original image, from the source frame.
 */
public class TakePictureManager {
    private static final TakePictureManager INSTANCE = new TakePictureManager();

    private FilterType mFilterType = FilterType.SOURCE;
    private float mZoomScale = 1;
    private float mTranslationX;
    private float mTranslationY;

    private int mPictureWidth = MediaPixel.P_720.width;
    private int mPictureHeight = MediaPixel.P_720.height;
    private DataPacket mSource;
    private OnPictureListener mListener;

    public static TakePictureManager getInstance() {
        return INSTANCE;
    }

    /**
     * Size, source frame and listener of the next picture.
     */
    public void setPicture(int width, int height, DataPacket source, OnPictureListener listener) {
        mPictureWidth = width;
        mPictureHeight = height;
        mSource = source;
        mListener = listener;
    }

    /**
     * True when nothing changes the shown image: no filter, no zoom and no translation.
     */
    public boolean isOriginal() {
        return mFilterType == FilterType.SOURCE && mZoomScale == 1 && mTranslationX == 0 && mTranslationY == 0;
    }

    /**
     * On the GL thread, right after the frame was drawn to the screen: an original image is taken
     * from the source frame, anything else from the screen's pixels.
     */
    public void saveFrame(File file, int width, int height, boolean originalImage) {
        if (originalImage && mSource != null) {
            saveSource(file);
            return;
        }
        ByteBuffer buffer = ByteBuffer.allocateDirect(width * height * 4);
        GLES30.glReadPixels(0, 0, width, height, GLES30.GL_RGBA, GLES30.GL_UNSIGNED_BYTE, buffer);
        GlUtils.checkGlError("glReadPixels");
        buffer.rewind();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(buffer);
        // GL rows start at the bottom: mirrored upside down while scaled to the picture size.
        Matrix matrix = new Matrix();
        matrix.postScale(mPictureWidth / (float) width, -mPictureHeight / (float) height);
        save(Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true), file);
    }

    /**
     * Converts the source frame (I420) to RGB, scales it to the picture size and saves it.
     */
    public void saveSource(File file) {
        int width = mSource.width;
        int height = mSource.height;
        byte[] yuv = mSource.data;
        int uStart = width * height;
        int vStart = uStart + uStart / 4;
        int[] colors = new int[width * height];
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int c = (row / 2) * (width / 2) + col / 2;
                float y = yuv[row * width + col] & 0xFF;
                float u = (yuv[uStart + c] & 0xFF) - 128;
                float v = (yuv[vStart + c] & 0xFF) - 128;
                colors[row * width + col] = 0xFF000000 | clamp(y + 1.402f * v) << 16
                        | clamp(y - 0.344f * u - 0.714f * v) << 8 | clamp(y + 1.772f * u);
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(colors, width, height, Bitmap.Config.ARGB_8888);
        save(Bitmap.createScaledBitmap(bitmap, mPictureWidth, mPictureHeight, true), file);
    }

    private static int clamp(float value) {
        return Math.max(0, Math.min(255, Math.round(value)));
    }

    /**
     * Written under a temporary name and renamed when complete, so the album never lists half a
     * picture.
     */
    private void save(Bitmap bitmap, File file) {
        File part = new File(file.getPath() + ".part");
        try {
            OutputStream out = new FileOutputStream(part);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
            } finally {
                out.close();
            }
            ExifInterface exif = new ExifInterface(part.getPath());
            exif.setAttribute(ExifInterface.TAG_MAKE, ConfigureInfo.IMAGE_CAMERA_NAME);
            exif.setAttribute(ExifInterface.TAG_MODEL, ConfigureInfo.IMAGE_CAMERA_MODE);
            exif.saveAttributes();
            if (part.renameTo(file) && mListener != null) {
                mListener.onPicture(file);
            }
        } catch (IOException e) {
            LogUtils.e(e);
        }
    }

    public void setFilterType(FilterType filterType) {
        mFilterType = filterType;
    }

    public void setZoomScale(Zoom zoom, float scale) {
        mZoomScale = scale;
    }

    public void setTranslation(float x, float y) {
        mTranslationX = x;
        mTranslationY = y;
    }

    public interface OnPictureListener {
        /** The JPEG has been written; called on the thread that saved it. */
        void onPicture(File file);
    }
}
