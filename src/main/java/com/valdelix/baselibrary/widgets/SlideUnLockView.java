package com.valdelix.baselibrary.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Slide-to-unlock bar: a round track with a round thumb at its left end. A drag must start on the
 * thumb. Released with the thumb at least 90 % of the way to the right end, the thumb snaps to the
 * end and the listener's onSuccess fires; released short of that, it springs back to the start.
 */
public class SlideUnLockView extends View {

    private static final float UNLOCK_RATIO = 0.9f;

    private Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF rect = new RectF();
    /** How far the thumb is from the start, in pixels. */
    private float offset;
    /** Where on the thumb the drag started. */
    private float grabX;
    private OnUnLockListener onUnLockListener;

    public SlideUnLockView(Context context) {
        this(context, null);
    }

    public SlideUnLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(Color.LTGRAY);
        thumbPaint.setColor(Color.rgb(0x00, 0x5D, 0xA7));
    }

    public void setOnUnLockListener(OnUnLockListener onUnLockListener) {
        this.onUnLockListener = onUnLockListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (280 * density), widthMeasureSpec),
                resolveSize((int) (48 * density), heightMeasureSpec));
    }

    /** The thumb is a circle as tall as the view. */
    private float maxOffset() {
        return Math.max(0, getWidth() - getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = getHeight() / 2f;
        rect.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(rect, r, r, trackPaint);
        canvas.drawCircle(offset + r, r, r, thumbPaint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (event.getX() < offset || event.getX() > offset + getHeight()) {
                    return false;
                }
                grabX = event.getX() - offset;
                return true;
            case MotionEvent.ACTION_CANCEL:
                offset = 0;
                invalidate();
                return true;
            default:
                offset = Math.min(maxOffset(), Math.max(0, event.getX() - grabX));
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    boolean unlocked = maxOffset() > 0 && offset >= maxOffset() * UNLOCK_RATIO;
                    offset = unlocked ? maxOffset() : 0;
                    if (unlocked && onUnLockListener != null) {
                        onUnLockListener.onSuccess();
                    }
                }
                invalidate();
                return true;
        }
    }

    public interface OnUnLockListener {
        void onSuccess();
    }
}
