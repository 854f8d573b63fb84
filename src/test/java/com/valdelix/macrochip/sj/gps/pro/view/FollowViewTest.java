/*
 * Checks FollowView's drag-to-select. With a listener attached, a drag reports nothing until
 * setTouch(true). After that it reports the dragged box as left, top, width and height, or an
 * error when the box is too small.
 */
package com.valdelix.macrochip.sj.gps.pro.view;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FollowViewTest {

    private final StringBuilder calls = new StringBuilder();

    @Test
    public void dragGivesTheBoxOnlyWhileTouchIsOnAndTooSmallIsAnError() {
        FollowView view = new FollowView(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 640, 360);
        view.setOnFollowListener(new FollowView.OnFollowListener() {
            public void follow(int x, int y, int width, int height) {
                calls.append(x).append(',').append(y).append(',').append(width).append(',').append(height).append(';');
            }

            public void onError() {
                calls.append("error;");
            }
        });
        drag(view, 300, 200, 100, 50);
        view.setTouch(true);
        drag(view, 300, 200, 100, 50);
        // Dragging from 300,200 back to 100,50 gives the box 100,50 of 200 by 150, so the corners
        // may come in either order. A drag only 10 wide calls onError instead.
        drag(view, 100, 100, 110, 200);
        assertEquals("100,50,200,150;error;", calls.toString());
    }

    /**
     * Sends a down, one move at the midpoint and an up at the end, 50 ms apart.
     */
    private static void drag(View v, int x0, int y0, int x1, int y1) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x1, y1, 0));
    }
}
