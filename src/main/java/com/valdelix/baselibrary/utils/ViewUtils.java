/*
 * Small View helpers: enabling with dimming, a visibility test, and dp-to-pixel rounding.
 */
package com.valdelix.baselibrary.utils;

import android.content.Context;
import android.view.View;

public class ViewUtils {

    /**
     * Enables or disables the view and dims it while disabled.
     */
    public static void setEnabledByAlpha(View view, boolean enabled) {
        view.setEnabled(enabled);
        view.setAlpha(enabled ? 1.0f : 0.4f);
    }

    public static boolean isVisible(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before truncating rounds to the nearest value for positive sizes: 10 dp at
        // density 2.75 is 27.5, which gives 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
