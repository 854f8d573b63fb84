/*
 * ImageButton subclass that adds no behaviour; the AttributeSet constructor lets layouts inflate
 * it from XML.
 */
package com.valdelix.baselibrary.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * Image button of the app's screens.
 */
public class CustomButton extends ImageButton {

    public CustomButton(Context context) {
        super(context);
    }

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
