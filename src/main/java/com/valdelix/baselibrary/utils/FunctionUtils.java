package com.valdelix.baselibrary.utils;

import android.os.Handler;
import android.os.Looper;

import com.fh.lib.StreamClient;
import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.base.BaseOpenGlActivity;
import com.valdelix.baselibrary.connect.image.TakePictureManager;
import com.valdelix.baselibrary.listeners.OnPhotographListener;
import com.valdelix.baselibrary.listeners.OnRevListener;
import com.valdelix.baselibrary.model.ConfigureInfo;
import com.valdelix.baselibrary.model.DataPacket;
import com.valdelix.baselibrary.model.MediaPixel;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Camera actions on the video screen. Every listener is called on the main thread.
 */
public class FunctionUtils {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Turns the side-by-side VR view on or off.
     */
    public static void switchRvMode(BaseOpenGlActivity activity, OnSwitchRvModeListener listener) {
        boolean vr = !activity.mFrameRender.isVR();
        activity.mFrameRender.switchVR(vr);
        if (vr) {
            listener.onOpen();
        } else {
            listener.onClose();
        }
    }

    /**
     * Flips the device's image for the given time.
     */
    public static void switchRev(final OnRevListener listener, int duration) {
        StreamClient.setFlip(true);
        listener.onStart();
        MAIN.postDelayed(new Runnable() {
            @Override
            public void run() {
                StreamClient.setFlip(false);
                listener.onEnd();
            }
        }, duration);
    }

    /**
     * Saves the current frame as a JPEG of the given size in the save folder: from the source
     * frame when original images are on and nothing changes the shown image, else from the
     * shown image on the GL thread (which also waits for the first frame when none came yet).
     */
    public static void photograph(BaseOpenGlActivity activity, MediaPixel pixel, final OnPhotographListener listener) {
        final File file = newFile(".jpg");
        final TakePictureManager manager = TakePictureManager.getInstance();
        DataPacket frame = activity.mFrameRender.getFrame();
        manager.setPicture(pixel.width, pixel.height, frame, new TakePictureManager.OnPictureListener() {
            @Override
            public void onPicture(File picture) {
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSuccess();
                    }
                });
            }
        });
        if (ConfigureInfo.ORIGINAL_IMAGE && manager.isOriginal() && frame != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    manager.saveSource(file);
                }
            }).start();
        } else {
            activity.mFrameRender.callTakePicture(file);
        }
    }

    /**
     * Starts or stops recording the received video into the save folder. The SDK stand-in
     * records video only, so audio has no effect there.
     */
    public static void record(BaseOpenGlActivity activity, boolean audio, boolean start, final OnRecordListener listener) {
        if (start) {
            if (StreamClient.startRecord(newFile(".mp4").getPath())) {
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onStart();
                    }
                });
            }
        } else {
            StreamClient.stopRecord();
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    listener.onStop();
                }
            });
        }
    }

    private static File newFile(String suffix) {
        String name = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        return new File(BaseApplication.SAVE_PATH, name + suffix);
    }

    public interface OnSwitchRvModeListener {
        void onOpen();

        void onClose();
    }

    public interface OnRecordListener {
        void onStart();

        void onStop();
    }
}
