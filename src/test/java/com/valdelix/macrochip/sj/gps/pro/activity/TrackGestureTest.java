/*
 * Robolectric tests of ControlActivity's hand-gesture and target-tracking features on a 640x360dp
 * screen. The gesture test feeds made-up I420 frames to activity.mFrameRender and watches the
 * countdown text, the saved photo and the record button's tag. The tracking test starts a drone
 * through TestSupport.startDrone and turns it with UDP commands. It then drags a box around the
 * bright square in the video onto the FollowView and waits for the turn, the centring, the loss
 * toast and the reset. Both features need a click on their button followed by dragging the unlock
 * dialog's slider, and the helpers advance time by idling the main looper.
 */
package com.valdelix.macrochip.sj.gps.pro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valdelix.baselibrary.model.DataPacket;
import com.valdelix.macrochip.sj.gps.pro.R;
import com.valdelix.macrochip.sj.gps.pro.TestSupport;
import com.valdelix.macrochip.sj.gps.pro.app.MyApplication;
import com.valdelix.macrochip.sj.gps.pro.view.FollowView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import standin.DroneStandIn;

/**
 * Hand gestures on frames given to the renderer (320x180 I420, a bright shape on dark ground) and
 * visual tracking on the drone stand-in's video, on the control screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp")
public class TrackGestureTest {

    /**
     * The size of every frame built by frame() and passed to updateYuv by feed(); both must use
     * these values.
     */
    private static final int W = 320;
    private static final int H = 180;

    /**
     * The temporary folder becomes SAVE_PATH, so the photo check sees only the file this test
     * creates.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ControlActivity activity;
    private DroneStandIn drone;

    @After
    public void stopDrone() {
        // Only the tracking test starts a drone; stopping it here runs even when that test fails.
        if (drone != null) {
            drone.stop();
        }
    }

    @Test
    public void gesturesGiveCountdownPhotoAndRecordToggle() throws Exception {
        // SAVE_PATH is set before the activity is built, so captures are written to the temporary
        // folder.
        MyApplication.SAVE_PATH = tmp.getRoot().getPath();
        activity = Robolectric.buildActivity(ControlActivity.class).setup().get();
        final TextView countDown = activity.findViewById(R.id.hand_count_down_tv);
        final View rec = activity.findViewById(R.id.rec_video_btn);
        activity.findViewById(R.id.detector_hand_btn).performClick();
        unlock();
        // Gesture 0 (upright) on three frames in a row: countdown 3, 2, 1, then the photo.
        int frames = feedUntil(frame(150, 40, 20, 100), new Callable<Boolean>() {
            public Boolean call() {
                return "3".equals(countDown.getText().toString());
            }
        });
        assertTrue("acted before three frames in a row", frames >= 3);
        // Each second of looper time is expected to step the countdown down by one.
        idle(1000);
        assertEquals("2", countDown.getText().toString());
        idle(1000);
        assertEquals("1", countDown.getText().toString());
        idle(1000);
        // Up to 15 s is allowed for exactly one file ending in .jpg to appear in the save folder.
        assertTrue(TestSupport.idleUntil(15000, new Callable<Boolean>() {
            public Boolean call() {
                return tmp.getRoot().list().length == 1 && tmp.getRoot().list()[0].endsWith(".jpg");
            }
        }));
        // Re-armed after 1.2 s: gesture 1 (wide) starts recording, and after 3 s stops it; gesture 0
        // does nothing while recording.
        idle(1200);
        // The wide bar is 120 px wide and 20 px tall; the record button's tag turning true marks
        // recording as started.
        feedUntil(frame(100, 80, 120, 20), tag(rec, true));
        idle(3000);
        // Clearing the label first means any countdown started by the upright frames below would
        // show up in the check.
        countDown.setText("");
        // Ten upright frames, 30 ms apart, are sent during recording; the label must stay empty.
        for (int i = 0; i < 10; i++) {
            feed(frame(150, 40, 20, 100));
            Thread.sleep(30);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", countDown.getText().toString());
        // The wide gesture again stops recording, and the button click then turns detection off.
        feedUntil(frame(100, 80, 120, 20), tag(rec, false));
        activity.findViewById(R.id.detector_hand_btn).performClick();
    }

    @Test
    public void boxOnTheDroneVideoIsTrackedUntilLostAndStopResets() throws Exception {
        drone = TestSupport.startDrone();
        ActivityController<ControlActivity> screen = Robolectric.buildActivity(ControlActivity.class).setup();
        activity = screen.get();
        // mLayout (under the content view) holds the video at 0 and the FollowView at 1.
        final View followView = ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        assertTrue(followView instanceof FollowView);
        // Turn the drone (rotate 72) until its target square is well left of the picture's centre.
        turn(72);
        assertTrue(TestSupport.idleUntil(10000, new Callable<Boolean>() {
            public Boolean call() {
                Rect target = target();
                // The limit is in frame pixels, because target() scans the renderer's frame.
                return target != null && target.centerX() < 105;
            }
        }));
        // Rotate 64 is the baseline that the stop is later expected to return to.
        turn(64);
        View track = activity.findViewById(R.id.track_btn);
        track.performClick();
        unlock();
        Rect target = target();
        // The scale converts frame pixels to FollowView pixels. For example, a 640 px view over a
        // 320 px frame gives 2, so a target left edge of 40 starts the drag at (40 - 6) * 2 = 68,
        // a box 6 frame pixels larger on every side.
        final float scale = (float) followView.getWidth() / activity.mFrameRender.getFrame().width;
        drag(followView, (int) ((target.left - 6) * scale), (int) ((target.top - 6) * scale),
                (int) ((target.right + 6) * scale), (int) ((target.bottom + 6) * scale));
        // The PID turns the drone towards the target (rotate below 64) until the redrawn box,
        // still on the target, is near the centre.
        assertTrue(TestSupport.idleUntil(10000, new Callable<Boolean>() {
            public Boolean call() {
                return drone.getRotate() < 64;
            }
        }));
        // Centred means the drawn box lies within 40 view pixels of the view's middle and within
        // 25 of the target's scaled centre.
        assertTrue(TestSupport.idleUntil(20000, new Callable<Boolean>() {
            public Boolean call() {
                Rect box = drawnBox(followView);
                Rect target = target();
                return box != null && target != null && Math.abs(box.centerX() - followView.getWidth() / 2) < 40
                        && Math.abs(box.centerX() - target.centerX() * scale) < 25;
            }
        }));
        // Frames without the target (between the drone's): the target is lost.
        final byte[] empty = new byte[activity.mFrameRender.getFrame().data.length];
        assertTrue(TestSupport.idleUntil(10000, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                activity.mFrameRender.updateYuv(empty, activity.mFrameRender.getFrame().width, activity.mFrameRender.getFrame().height);
                return activity.getString(R.string.lost_please_reselect_the_target).equals(ShadowToast.getTextOfLatestToast());
            }
        }));
        // Stop: no box, rotate back to 64, and the next tap asks again.
        track.performClick();
        assertTrue(TestSupport.idleUntil(3000, new Callable<Boolean>() {
            public Boolean call() {
                return drawnBox(followView) == null && drone.getRotate() == 64;
            }
        }));
        // A second of looper time passes before the next tap, which must bring up the unlock
        // dialog again.
        idle(1000);
        track.performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Leaving the screen while tracking ends the tracker.
        unlock();
        // The private trackThread is read before the activity is destroyed; the join waits up to 3
        // s for it to end.
        Thread tracker = ReflectionHelpers.getField(activity, "trackThread");
        screen.pause().stop().destroy();
        tracker.join(3000);
        assertFalse(tracker.isAlive());
    }

    /** A control frame [rotate, 0, 0, 0] as the app sends it. */
    private static void turn(int rotate) {
        // The last byte is the XOR of 5, 1 and rotate; for rotate 64 that is 5 ^ 1 ^ 64 = 68.
        MyApplication.getInstance().writeUDPCmd(new byte[]{0x5A, 0x55, 5, 1, (byte) rotate, 0, 0, 0, (byte) (5 ^ 1 ^ rotate)});
    }

    /** The bright target square in the renderer's latest frame, in frame pixels. */
    private Rect target() {
        DataPacket frame = activity.mFrameRender.getFrame();
        Rect r = null;
        // Only the luma plane, the first width * height bytes, is scanned for pixels at exactly
        // 255. Null comes back when there is no frame yet or no such pixel.
        for (int i = 0; frame != null && i < frame.width * frame.height; i++) {
            if ((frame.data[i] & 0xFF) == 255) {
                if (r == null) {
                    r = new Rect(i % frame.width, i / frame.width, i % frame.width, i / frame.width);
                }
                // Adding 1 makes right and bottom exclusive: a single bright pixel at (10, 5)
                // gives Rect(10, 5, 11, 6).
                r.union(i % frame.width + 1, i / frame.width + 1);
            }
        }
        return r;
    }

    private static Callable<Boolean> tag(final View v, final boolean value) {
        return new Callable<Boolean>() {
            public Boolean call() {
                // The view's tag must hold a Boolean; unboxing a null tag throws.
                return value == (boolean) v.getTag();
            }
        };
    }

    /** The bounds of the box the FollowView draws (its green pixels), or null. */
    private static Rect drawnBox(View v) {
        // The view is drawn into a fresh bitmap, and only pixels exactly equal to Color.GREEN
        // count. The bounds are inclusive here, unlike target(), and null means no box is drawn.
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bitmap));
        int[] pixels = new int[v.getWidth() * v.getHeight()];
        bitmap.getPixels(pixels, 0, v.getWidth(), 0, 0, v.getWidth(), v.getHeight());
        Rect r = null;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (pixels[y * v.getWidth() + x] == Color.GREEN) {
                    if (r == null) {
                        r = new Rect(x, y, x, y);
                    }
                    r.union(x, y);
                }
            }
        }
        return r;
    }

    /** Feeds the frame until the condition holds; returns how many frames it took. */
    private int feedUntil(final byte[] frame, final Callable<Boolean> done) throws Exception {
        // A one-element array lets the anonymous Callable update a count that a captured local
        // could not.
        final int[] count = {0};
        assertTrue(TestSupport.idleUntil(5000, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // The condition is checked before feeding, so 0 comes back if it already holds.
                // Each failed poll feeds one frame and sleeps 30 ms, and the whole wait must
                // finish within 5 s.
                if (done.call()) {
                    return true;
                }
                count[0]++;
                feed(frame);
                Thread.sleep(30);
                return false;
            }
        }));
        return count[0];
    }

    private void feed(byte[] yuv) {
        activity.mFrameRender.updateYuv(yuv, W, H);
    }

    /** An I420 frame: a bright rectangle (luma 230) on dark ground (luma 16). */
    private static byte[] frame(int left, int top, int width, int height) {
        // For 320x180 the frame is 86400 bytes: 57600 of luma, then 28800 of chroma set to 128.
        byte[] yuv = new byte[W * H * 3 / 2];
        java.util.Arrays.fill(yuv, 0, W * H, (byte) 16);
        java.util.Arrays.fill(yuv, W * H, yuv.length, (byte) 128);
        // Rows top to top + height - 1 are filled, with no clipping, so the rectangle must fit
        // inside W by H.
        for (int y = top; y < top + height; y++) {
            java.util.Arrays.fill(yuv, y * W + left, y * W + left + width, (byte) 230);
        }
        return yuv;
    }

    private void unlock() {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The slider is dragged from x = 1 to its width minus 1 at half height, and the dialog
        // must close as a result.
        View slide = dialog.findViewById(R.id.unlock_slide_view);
        drag(slide, 1, slide.getHeight() / 2, slide.getWidth() - 1, slide.getHeight() / 2);
        assertFalse(dialog.isShowing());
    }

    private static void drag(View v, int x0, int y0, int x1, int y1) {
        long t = SystemClock.uptimeMillis();
        // One move at the midpoint after 50 ms and the up after 100 ms make up the whole drag.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x1, y1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idle(long ms) {
        // idleFor advances the looper's clock by ms and runs whatever falls due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }
}
