/*
 * One rectangle field holds both the box being dragged and the box the tracker reports.
 * setFollowRect and cleanView replace or clear it and redraw, so a tracker update and a new drag
 * overwrite each other. onDraw strokes the rectangle only while it is not empty.
 */
package com.valdelix.macrochip.sj.gps.pro.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

/**
 * Transparent overlay over the video. While touch is enabled a drag draws a box, and the release
 * hands it to the listener in view pixels (a box under 20 dp either way is an error). It also
 * draws the box the tracker reports.
 */
public class FollowView extends View {

    private static final int MIN_SIZE_DP = 20;

    private final Paint paint = new Paint();
    private final Rect rect = new Rect();
    private OnFollowListener onFollowListener;
    private boolean touch;
    private int downX;
    private int downY;

    public FollowView(Context context) {
        super(context);
        paint.setColor(Color.GREEN);
        paint.setStyle(Paint.Style.STROKE);
        // The stroke is 3 dp in pixels; at density 2 that is 6 px.
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void setOnFollowListener(OnFollowListener listener) {
        this.onFollowListener = listener;
    }

    public void setTouch(boolean touch) {
        this.touch = touch;
    }

    public void cleanView() {
        rect.setEmpty();
        invalidate();
    }

    public void setFollowRect(Rect rect) {
        this.rect.set(rect);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touch) {
            // With touch off, the event gets the plain View handling and no box is drawn.
            return super.onTouchEvent(event);
        }
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                // A new press clears the old box, the tracker's included, so the drag starts from
                // nothing.
                cleanView();
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // min and max keep the width and height positive whichever way the drag goes; a
                // press at (300,200) moved to (100,250) gives left 100, top 200, right 300, bottom
                // 250.
                setFollowRect(new Rect(Math.min(downX, x), Math.min(downY, y), Math.max(downX, x), Math.max(downY, y)));
                // Moves only redraw; the size check and the callback happen only on release.
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    break;
                }
                // 20 dp in pixels; at density 3 that is 60 px, so a 50 px wide box is rejected.
                float minSize = MIN_SIZE_DP * getResources().getDisplayMetrics().density;
                if (rect.width() < minSize || rect.height() < minSize) {
                    cleanView();
                    // A listener must be set before touch is turned on, since the release calls it
                    // directly.
                    onFollowListener.onError();
                } else {
                    // The box stays drawn after it is handed over.
                    onFollowListener.follow(rect.left, rect.top, rect.width(), rect.height());
                }
                break;
        }
        // Returning true makes this view receive the moves and the release that follow the press.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!rect.isEmpty()) {
            canvas.drawRect(rect, paint);
        }
    }

    public interface OnFollowListener {
        void follow(int x, int y, int width, int height);

        void onError();
    }
}
