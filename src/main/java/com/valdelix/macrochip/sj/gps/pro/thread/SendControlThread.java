package com.valdelix.macrochip.sj.gps.pro.thread;

/**
 * Sends the control frame periodically. TODO(skeleton)
 */
public class SendControlThread extends Thread {

    public void cancel() {
    }

    public void setToFlyValue(int value) {
    }

    public void setToLandValue(int value) {
    }

    public void setGoHome(int value) {
    }

    public void setRotate(int rotate) {
    }
}
