package com.valdelix.macrochip.sj.gps.pro.thread;

import android.os.Handler;

/**
 * Visual tracker. TODO(skeleton)
 */
public class TrackThread extends Thread {

    public TrackThread(Handler handler) {
    }

    public void cancel() {
    }

    public void setYuvInfo(byte[] yuv, int width, int height) {
    }

    public void setFollowData(int[] box) {
    }

    public void setFollow(boolean follow) {
    }
}
