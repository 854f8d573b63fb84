/*
 * Renders queued data packets to the screen through three filter stages. Each packet goes through
 * a data filter into a texture, then through a real-time filter group, then to the display via a
 * display filter, either full-view or split for VR. setFrameBuffer sizes the filters and enqueues
 * packets, and onDrawFrame drains the queue. Picture requests and bitmap listeners read back the
 * frame just drawn. Zoom, translation and filter type go both to the filters and to
 * TakePictureManager, so saved pictures match what is shown.
 */
package com.valdelix.baselibrary.egl.render;

import android.graphics.Bitmap;
import android.opengl.GLES30;
import android.opengl.GLSurfaceView;

import com.valdelix.baselibrary.connect.image.TakePictureManager;
import com.valdelix.baselibrary.egl.filter.base.AFilterGroup;
import com.valdelix.baselibrary.egl.filter.color.DisplayFilter;
import com.valdelix.baselibrary.egl.filter.data.DataFilter;
import com.valdelix.baselibrary.egl.filter.type.FilterType;
import com.valdelix.baselibrary.egl.manager.FilterManager;
import com.valdelix.baselibrary.egl.util.GlUtils;
import com.valdelix.baselibrary.egl.util.Zoom;
import com.valdelix.baselibrary.model.ConfigureInfo;
import com.valdelix.baselibrary.model.DataPacket;
import com.valdelix.baselibrary.utils.BitmapUtils;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.LinkedBlockingQueue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class SurfaceRenderer implements GLSurfaceView.Renderer {
    private int mDisplayWidth;
    private int mDisplayHeight;
    private int mTextureWidth;
    private int mTextureHeight;
    private final LinkedBlockingQueue<DataPacket> mQueuePackets;
    /**
     * Replaced in onSurfaceCreated by the textures GlUtils creates for the data filter's texture
     * type, handed to the data filter for every packet, and nulled by release().
     */
    private int[] textureId = new int[3];
    private DataFilter mDataFilter;
    private AFilterGroup mRealTimeFilter;
    /**
     * Output texture of the latest filter stage, fed into the next stage and finally into the
     * display filter.
     */
    private int mCurrentTextureId = 0;

    private DisplayFilter mDisplayFilter;

    /**
     * Volatile because callTakePicture sets it while onDrawFrame reads and clears it in the render
     * loop.
     */
    private volatile boolean isTakePicture = false;
    private boolean isVr = false;

    private File mPictureFile = null;

    private onBitmapListener mOnBitmapListener;
    private boolean isGainBitmap = false;

    private Zoom mZoom = Zoom.CENTER_VARIABLE;
    private float mZoomScale = 1.0f;
    private float translationX, translationY;
    private boolean isPreview;
    /**
     * Gates setFrameBuffer: true only between onSurfaceCreated and release().
     */
    private boolean isCreated = false;

    public SurfaceRenderer() {
        mQueuePackets = new LinkedBlockingQueue<>();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        mDataFilter = new DataFilter();
        textureId = GlUtils.createTextureYUV(mDataFilter.getTextureType());

        mRealTimeFilter = FilterManager.getFilterGroup();

        mDisplayFilter = new DisplayFilter();

        // New filters (the context may have been lost) get their size from the next packet.
        mTextureWidth = 0;
        mTextureHeight = 0;
        isCreated = true;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES30.glClearColor(0, 0, 0, 0);

        onDisplaySizeChanged(width, height);
    }

    protected void onInputSizeChanged(final int width, final int height) {
        // setFrameBuffer calls this for every packet, so an unchanged size must not rebuild the
        // framebuffer each time; zeroed sizes force the first packet through.
        if (mTextureWidth == width && mTextureHeight == height) {
            return;
        }

        mTextureWidth = width;
        mTextureHeight = height;

        if (mDataFilter != null) {
            mDataFilter.onInputSizeChanged(width, height);
            mDataFilter.initFramebuffer(width, height);
        }

        if (mRealTimeFilter != null) {
            mRealTimeFilter.onInputSizeChanged(width, height);
        }

        if (mDisplayFilter != null) {
            mDisplayFilter.onInputSizeChanged(width, height);
        }
    }

    protected void onDisplaySizeChanged(final int width, final int height) {
        mDisplayWidth = width;
        mDisplayHeight = height;

        if (mDataFilter != null) {
            mDataFilter.onDisplayChanged(width, height);
        }

        if (mRealTimeFilter != null) {
            mRealTimeFilter.onDisplayChanged(width, height);
        }
        if (mDisplayFilter != null) {
            mDisplayFilter.onDisplayChanged(width, height);
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Zero until the first packet after surface creation has sized the filters, and again
        // after release(), so nothing is drawn without a framebuffer.
        if (mTextureWidth == 0 || mTextureHeight == 0) {
            return;
        }

        // Drains every queued packet in one call; each is filtered and drawn in turn, so each can
        // be captured, and the last drawn stays on screen.
        while (mQueuePackets.size() > 0) {
            if (mDataFilter != null) {
                mCurrentTextureId = mDataFilter.drawFrameBuffer(mQueuePackets.poll(), textureId);
            }

            if (mRealTimeFilter != null) {
                mCurrentTextureId = mRealTimeFilter.drawFrameBuffer(mCurrentTextureId);
            }

            // The frame is drawn here at display size first so saveFrame captures it; it is drawn
            // again below for the screen.
            if (isTakePicture && mPictureFile != null) {

                GLES30.glViewport(0, 0, mDisplayWidth, mDisplayHeight);
                mDisplayFilter.drawFrame(mCurrentTextureId);
                // Only an unfiltered frame at scale 1 with no filter-group translation passes
                // ConfigureInfo.ORIGINAL_IMAGE; any other state passes false.
                if (getFilterType() == FilterType.SOURCE && mZoomScale == 1 && translationX == 0 && translationY == 0) {
                    TakePictureManager.getInstance().saveFrame(mPictureFile, mDisplayWidth, mDisplayHeight, ConfigureInfo.ORIGINAL_IMAGE);
                } else {
                    TakePictureManager.getInstance().saveFrame(mPictureFile, mDisplayWidth, mDisplayHeight, false);
                }

                // Cleared after one save, so each callTakePicture captures a single frame.
                isTakePicture = false;
            }

            if (isVr) {
                mDisplayFilter.drawFrameSplit(mCurrentTextureId);
            } else {

                GLES30.glViewport(0, 0, mDisplayWidth, mDisplayHeight);
                mDisplayFilter.drawFrame(mCurrentTextureId);
            }

            // 获取当前显示帧的图片
            if (mOnBitmapListener != null && isGainBitmap) {
                // Four bytes per RGBA pixel; a 1920x1080 display needs 8,294,400 bytes, allocated
                // again for every frame while isGainBitmap is true.
                ByteBuffer buffer = ByteBuffer.allocateDirect(mDisplayWidth * mDisplayHeight * 4);
                buffer.order(ByteOrder.LITTLE_ENDIAN);
                GLES30.glReadPixels(0, 0, mDisplayWidth, mDisplayHeight, GLES30.GL_RGBA, GLES30.GL_UNSIGNED_BYTE, buffer);
                GlUtils.checkGlError("glReadPixels");
                buffer.rewind();

                Bitmap bitmap = Bitmap.createBitmap(mDisplayWidth, mDisplayHeight, Bitmap.Config.ARGB_8888);
                bitmap.copyPixelsFromBuffer(buffer);

                // glReadPixels returns rows starting from the bottom of the surface, so the bitmap
                // is rotated and flipped before it reaches the listener.
                bitmap = BitmapUtils.getFlipBitmap(BitmapUtils.getRotatedBitmap(bitmap, 180));
                mOnBitmapListener.onBitmap(bitmap);

            }
        }
    }

    /**
     * Packets that arrive before onSurfaceCreated has built the filters, or after release(), are
     * dropped.
     */
    public void setFrameBuffer(DataPacket packet, int textureWidth, int textureHeight) {
        if (!isCreated) {
            return;
        }
        // Resizing happens before the packet is queued, so onDrawFrame never sees a packet without
        // a sized framebuffer.
        onInputSizeChanged(textureWidth, textureHeight);
        mQueuePackets.offer(packet);
    }

    public void callTakePicture(File pictureFile) {
        mPictureFile = pictureFile;

        // The file is stored before the flag is raised, so onDrawFrame never sees the flag with a
        // stale file.
        isTakePicture = true;
    }

    public void switchVR(boolean isVR) {
        isVr = isVR;
    }

    public void setFilterType(FilterType filterType) {
        if (mRealTimeFilter != null) {
            mRealTimeFilter.changeFilter(filterType);
        }
        // TakePictureManager receives the type even when the filter group does not exist yet.
        TakePictureManager.getInstance().setFilterType(filterType);
    }

    public void setZoomScale(Zoom zoom, float scale, boolean isPreview) {

        // Preview zoom is applied at the data filter stage, before the filter group; otherwise the
        // filter group applies it.
        if (isPreview) {
            if (mDataFilter != null) {
                mDataFilter.setZoomScale(zoom, scale);
            }
        } else {
            if (mRealTimeFilter != null) {
                mRealTimeFilter.changeZoomScale(zoom, scale);
            }
        }
        // Stored in both modes, so a preview zoom other than 1 also stops saving with
        // ConfigureInfo.ORIGINAL_IMAGE.
        mZoom = zoom;
        mZoomScale = scale;

        this.isPreview = isPreview;
        TakePictureManager.getInstance().setZoomScale(mZoom, mZoomScale);

    }

    public void setTranslation(float tranX, float tranY, boolean isPre) {

        if (isPre) {
            if (mDataFilter != null) {
                mDataFilter.setTranslation(tranX, tranY);
            }
        } else {
            if (mRealTimeFilter != null) {
                mRealTimeFilter.changeTranslation(tranX, tranY);
            }
            // Only filter-group translation is stored, so getTranslationX/Y and the picture check
            // in onDrawFrame ignore preview translation.
            translationX = tranX;
            translationY = tranY;
        }

        TakePictureManager.getInstance().setTranslation(tranX, tranY);
    }

    public void setTexCoordArray(float[] texCoordArray) {
        if (mDataFilter != null) {
            // The array is wrapped as a FloatBuffer for the data filter; the call does nothing
            // before onSurfaceCreated.
            mDataFilter.setTexCoordArray(GlUtils.createFloatBuffer(texCoordArray));
        }
    }

    public void setGainBitmap(boolean gainBitmap) {
        isGainBitmap = gainBitmap;
    }

    public FilterType getFilterType() {
        if (mRealTimeFilter != null) {
            return mRealTimeFilter.getFilterType();
        } else {
            // Before onSurfaceCreated this default makes the picture check in onDrawFrame treat
            // the output as unfiltered.
            return FilterType.SOURCE;
        }
    }

    public Zoom getZoom() {
        return mZoom;
    }

    public float getZoomScale() {
        return mZoomScale;
    }

    public float getTranslationX() {
        return translationX;
    }

    public float getTranslationY() {
        return translationY;
    }

    public boolean isPreview() {
        return isPreview;
    }

    public interface onBitmapListener {
        void onBitmap(Bitmap bitmap);
    }

    public void setOnBitmapListener(onBitmapListener listener) {
        mOnBitmapListener = listener;
    }

    /**
     * Clearing the queue and zeroing the sizes means any later onDrawFrame returns early. Packets
     * are dropped until the surface is created again; the next one then triggers a full input
     * resize.
     */
    public void release() {
        // Cleared first so setFrameBuffer stops queueing packets while the filters are released.
        isCreated = false;
        if (mDataFilter != null) {
            mDataFilter.release();
        }

        if (mRealTimeFilter != null) {
            mRealTimeFilter.release();
        }

        if (mDisplayFilter != null) {
            mDisplayFilter.release();
        }
        mQueuePackets.clear();

        // Rebuilt by the next onSurfaceCreated.
        textureId = null;
        mTextureWidth = 0;
        mTextureHeight = 0;
        mDisplayWidth = 0;
        mDisplayHeight = 0;
    }

}
