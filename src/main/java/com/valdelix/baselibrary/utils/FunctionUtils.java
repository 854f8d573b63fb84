package com.valdelix.baselibrary.utils;

import com.valdelix.baselibrary.base.BaseOpenGlActivity;
import com.valdelix.baselibrary.listeners.OnPhotographListener;
import com.valdelix.baselibrary.listeners.OnRevListener;
import com.valdelix.baselibrary.model.MediaPixel;

/**
 * Camera actions on the video screen. TODO(skeleton)
 */
public class FunctionUtils {

    public static void switchRvMode(BaseOpenGlActivity activity, OnSwitchRvModeListener listener) {
    }

    public static void switchRev(OnRevListener listener, int duration) {
    }

    public static void photograph(BaseOpenGlActivity activity, MediaPixel pixel, OnPhotographListener listener) {
    }

    public static void record(BaseOpenGlActivity activity, boolean audio, boolean start, OnRecordListener listener) {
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
