package com.valdelix.macrochip.sj.gps.pro.view;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Window;
import android.widget.TextView;

import com.valdelix.baselibrary.widgets.SlideUnLockView;
import com.valdelix.macrochip.sj.gps.pro.R;

/**
 * Slide-to-unlock confirmation dialog: a title, a message and a SlideUnLockView. The listener
 * fires once the thumb is slid to the end; the caller dismisses the dialog.
 */
public class UnLookDialog extends Dialog {

    private TextView titleTv;
    private TextView messageTv;
    private SlideUnLockView slideUnLockView;

    public UnLookDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_unlock);
        titleTv = findViewById(R.id.unlock_title_tv);
        messageTv = findViewById(R.id.unlock_message_tv);
        slideUnLockView = findViewById(R.id.unlock_slide_view);
    }

    public void setTitle(int titleRes, int textSize) {
        setTitle(getContext().getText(titleRes), textSize);
    }

    /**
     * The title is set as given, so spans such as the gesture images stay.
     */
    public void setTitle(CharSequence title, int textSize) {
        titleTv.setText(title);
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    }

    @Override
    public void setTitle(int titleRes) {
        titleTv.setText(titleRes);
    }

    public void setMessage(int messageRes) {
        messageTv.setText(messageRes);
    }

    public void setOnUnLockListener(SlideUnLockView.OnUnLockListener listener) {
        slideUnLockView.setOnUnLockListener(listener);
    }
}
