package com.valdelix.macrochip.sj.gps.pro.thread;

import android.os.Handler;

/**
 * Hand gesture detector. TODO(skeleton)
 */
public class DetectorHandThread extends Thread {

    public DetectorHandThread(Handler handler) {
    }

    public void cancel() {
    }

    public void setYuvInfo(byte[] yuv, int width, int height) {
    }

    public void setRecording(boolean recording) {
    }

    public void setAction(boolean action) {
    }

    public void setNowHand(int nowHand) {
    }

    public void setLastHand(int lastHand) {
    }
}
