package com.valdelix.macrochip.sj.gps.pro.thread;

import android.content.Context;
import android.location.Location;

/**
 * Sends the phone's position for GPS follow. TODO(skeleton)
 */
public class SendFollowThread extends Thread {

    public SendFollowThread(Context context) {
    }

    public void startLocation() {
    }

    public void setFollow(boolean follow) {
    }

    public Location getMyLocation() {
        return null;
    }

    public float getAccuracy() {
        return 0;
    }

    public void cancel() {
    }
}
