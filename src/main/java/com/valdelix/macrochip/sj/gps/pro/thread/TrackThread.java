package com.valdelix.macrochip.sj.gps.pro.thread;

import android.os.Handler;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Rect;
import org.opencv.imgproc.Imgproc;
import org.opencv.video.Tracker;
import org.opencv.video.TrackerMIL;

import java.util.Arrays;

/**
 * Follows the box the user drew with OpenCV's TrackerMIL on the Y plane of each new frame. Boxes
 * go in and out as {left, top, width, height} in 1280x720 frame units. Each tracked frame posts
 * 180601 (the box) and 180602 (the time it took, in ms). The first frame's picture of the target
 * is searched for around each box the tracker gives (normalised correlation): below MIN_MATCH
 * everywhere, the target is lost, posted once as 180600; clearly better elsewhere, the tracker
 * has drifted and starts again there.
 */
public class TrackThread extends Thread {

    static {
        nu.pattern.OpenCV.loadLocally();
    }

    private static final double MIN_MATCH = 0.5;

    private final Handler handler;
    private volatile boolean running = true;
    private boolean follow;
    /**
     * A newly drawn box, taken on the next frame.
     */
    private int[] followData;
    private byte[] yuv;
    private int width;
    private int height;

    public TrackThread(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        Tracker tracker = null;
        Mat target = null;
        Mat gray = new Mat();
        Mat scores = new Mat();
        android.graphics.Rect area = new android.graphics.Rect();
        while (running) {
            byte[] frame;
            int w;
            int h;
            int[] box;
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
                box = followData;
                followData = null;
                if (!follow) {
                    tracker = null;
                }
            }
            if (!running) {
                break;
            }
            gray.create(h, w, CvType.CV_8UC1);
            gray.put(0, 0, frame);
            if (box != null) {
                Rect rect = new Rect(box[0] * w / 1280, box[1] * h / 720, box[2] * w / 1280, box[3] * h / 720);
                tracker = TrackerMIL.create();
                tracker.init(gray, rect);
                target = gray.submat(rect).clone();
                continue;
            }
            if (tracker == null) {
                continue;
            }
            long start = System.currentTimeMillis();
            Rect rect = new Rect();
            Core.MinMaxLocResult best = null;
            // The target is searched for within the box's own size around the box.
            if (tracker.update(gray, rect)) {
                area.set(rect.x - rect.width, rect.y - rect.height, rect.x + rect.width * 2, rect.y + rect.height * 2);
                area.intersect(0, 0, w, h);
                Imgproc.matchTemplate(gray.submat(area.top, area.bottom, area.left, area.right), target, scores,
                        Imgproc.TM_CCOEFF_NORMED);
                best = Core.minMaxLoc(scores);
            }
            if (best == null || best.maxVal < MIN_MATCH) {
                tracker = null;
                handler.sendEmptyMessage(180600);
                continue;
            }
            if (best.maxVal > scores.get(rect.y - area.top, rect.x - area.left)[0] + 0.1) {
                // The tracker drifted: the target is clearly more alike elsewhere, so it starts there.
                rect = new Rect(area.left + (int) best.maxLoc.x, area.top + (int) best.maxLoc.y, rect.width, rect.height);
                tracker = TrackerMIL.create();
                tracker.init(gray, rect);
            }
            int[] result = {rect.x * 1280 / w, rect.y * 720 / h, rect.width * 1280 / w, rect.height * 720 / h};
            handler.obtainMessage(180601, result).sendToTarget();
            handler.obtainMessage(180602, System.currentTimeMillis() - start).sendToTarget();
        }
    }

    public synchronized void cancel() {
        running = false;
        notifyAll();
    }

    /**
     * Keeps a copy of the frame's Y plane for the next step.
     */
    public synchronized void setYuvInfo(byte[] yuv, int width, int height) {
        this.yuv = Arrays.copyOf(yuv, width * height);
        this.width = width;
        this.height = height;
        notifyAll();
    }

    public synchronized void setFollowData(int[] box) {
        followData = box;
        follow = true;
    }

    /**
     * false drops the current box (and one not yet taken); a new box turns following on again.
     */
    public synchronized void setFollow(boolean follow) {
        this.follow = follow;
        if (!follow) {
            followData = null;
        }
    }
}
