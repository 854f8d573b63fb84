package com.valdelix.macrochip.sj.gps.pro.utils;

import android.content.Context;

import standin.HandRecognizer;

/**
 * Holds the hand recogniser that DetectorHandThread asks about each frame.
 */
public class HandRecUtils {

    private static HandRecognizer recognizer;

    /**
     * Prepares the recogniser once, at app start.
     */
    public static void initHandFile(Context context) {
        if (recognizer == null) {
            recognizer = new HandRecognizer();
        }
    }

    /**
     * The gesture in the frame (0 or 1), or -1 for none.
     */
    public static int recognize(byte[] yuv, int width, int height) {
        return recognizer.recognize(yuv, width, height);
    }
}
