package com.valdelix.baselibrary.widgets;

import android.content.Context;
import android.view.View;

/**
 * Slide-to-unlock bar. TODO(skeleton)
 */
public class SlideUnLockView extends View {

    public SlideUnLockView(Context context) {
        super(context);
    }

    public interface OnUnLockListener {
        void onSuccess();
    }
}
