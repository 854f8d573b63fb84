package com.valdelix.macrochip.sj.gps.pro.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

/**
 * Transparent overlay to draw a box for tracking. TODO(skeleton)
 */
public class FollowView extends View {

    public FollowView(Context context) {
        super(context);
    }

    public void setOnFollowListener(OnFollowListener listener) {
    }

    public void setTouch(boolean touch) {
    }

    public void cleanView() {
    }

    public void setFollowRect(Rect rect) {
    }

    public interface OnFollowListener {
        void follow(int x, int y, int width, int height);

        void onError();
    }
}
