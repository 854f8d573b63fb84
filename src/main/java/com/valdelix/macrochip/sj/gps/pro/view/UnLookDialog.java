package com.valdelix.macrochip.sj.gps.pro.view;

import android.app.Dialog;
import android.content.Context;

import com.valdelix.baselibrary.widgets.SlideUnLockView;

/**
 * Slide-to-unlock confirmation dialog. TODO(skeleton)
 */
public class UnLookDialog extends Dialog {

    public UnLookDialog(Context context) {
        super(context);
    }

    public void setTitle(int titleRes, int textSize) {
    }

    public void setTitle(CharSequence title, int textSize) {
    }

    @Override
    public void setTitle(int titleRes) {
    }

    public void setMessage(int messageRes) {
    }

    public void setOnUnLockListener(SlideUnLockView.OnUnLockListener listener) {
    }
}
