package com.valdelix.macrochip.sj.gps.pro.thread;

import android.os.Handler;

import com.valdelix.macrochip.sj.gps.pro.utils.HandRecUtils;

import java.util.Arrays;

/**
 * Watches the video for hand gestures while action is on. When the same gesture is seen on
 * REPEAT frames in a row, it posts 180501 (gesture 0: photo countdown) or 180502 (gesture 1:
 * record toggle) and switches action off until the screen re-arms it. While recording, gesture 0
 * does nothing, as the screen disables its photo button then.
 */
public class DetectorHandThread extends Thread {

    private static final int REPEAT = 3;

    private final Handler handler;
    private volatile boolean running = true;
    private volatile boolean action = true;
    private volatile boolean recording;
    private volatile int nowHand = -1;
    private volatile int lastHand = -1;
    /**
     * Frames in a row that showed lastHand.
     */
    private int count;
    private byte[] yuv;
    private int width;
    private int height;

    public DetectorHandThread(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        while (running) {
            byte[] frame;
            int w;
            int h;
            synchronized (this) {
                while (running && yuv == null) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                frame = yuv;
                yuv = null;
                w = width;
                h = height;
            }
            if (!running || !action) {
                continue;
            }
            nowHand = HandRecUtils.recognize(frame, w, h);
            count = nowHand != -1 && nowHand == lastHand ? count + 1 : 1;
            lastHand = nowHand;
            if (nowHand == -1 || count < REPEAT || (nowHand == 0 && recording)) {
                continue;
            }
            count = 0;
            action = false;
            handler.sendEmptyMessage(nowHand == 0 ? 180501 : 180502);
        }
    }

    public synchronized void cancel() {
        running = false;
        notifyAll();
    }

    /**
     * Keeps a copy of the frame's Y plane for the next check; frames are skipped while action is
     * off.
     */
    public synchronized void setYuvInfo(byte[] yuv, int width, int height) {
        if (action) {
            this.yuv = Arrays.copyOf(yuv, width * height);
            this.width = width;
            this.height = height;
            notifyAll();
        }
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
    }

    public void setAction(boolean action) {
        this.action = action;
    }

    public void setNowHand(int nowHand) {
        this.nowHand = nowHand;
    }

    public void setLastHand(int lastHand) {
        this.lastHand = lastHand;
    }
}
