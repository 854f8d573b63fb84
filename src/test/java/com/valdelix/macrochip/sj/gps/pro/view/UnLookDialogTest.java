/*
 * Checks UnLookDialog. A title with an ImageSpan must keep the image once set. The slider inside
 * must fire the unlock listener only for a drag that starts on the thumb and goes far enough: 85%
 * of the track does not, 92% does.
 */
package com.valdelix.macrochip.sj.gps.pro.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Looper;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.valdelix.baselibrary.widgets.SlideUnLockView;
import com.valdelix.macrochip.sj.gps.pro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnLookDialogTest {

    /**
     * Drags, through the dialog's window, from the thumb at the start (or from just right of it)
     * by the given share of the track.
     */
    public static void slide(Dialog dialog, float fraction, boolean onThumb) {
        View v = dialog.findViewById(R.id.unlock_slide_view);
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // r is half the view's height, taken as the thumb's radius. The drag starts at the thumb's
        // centre, or 2.5 r in, past a round thumb of that size. The usable track is the width less
        // one thumb diameter, so for a view 400 wide and 50 high, 0.92 moves 0.92 × 350 = 322 px.
        float r = v.getHeight() / 2f;
        float from = at[0] + (onThumb ? r : 2.5f * r);
        float to = from + (v.getWidth() - v.getHeight()) * fraction;
        for (float[] e : new float[][]{{MotionEvent.ACTION_DOWN, from}, {MotionEvent.ACTION_MOVE, to},
                {MotionEvent.ACTION_UP, to}}) {
            // Events go to the window's decor view in window coordinates, at the view's vertical
            // centre, so they reach the slider through normal dispatch.
            dialog.getWindow().getDecorView().dispatchTouchEvent(
                    MotionEvent.obtain(0, 0, (int) e[0], e[1], at[1] + r, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void slideUnlocksOnlyNearTheEndAndTitleKeepsImages() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        UnLookDialog dialog = new UnLookDialog(activity);
        SpannableString title = new SpannableString("[BITMAP0] photo");
        // The span covers the nine characters of "[BITMAP0]", the range checked after the dialog
        // shows.
        title.setSpan(new ImageSpan(activity, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)), 0, 9, 0);
        dialog.setTitle(title, 13);
        dialog.setMessage(R.string.to_fly_dialog_message);
        final int[] unlocked = new int[1];
        dialog.setOnUnLockListener(new SlideUnLockView.OnUnLockListener() {
            @Override
            public void onSuccess() {
                unlocked[0]++;
            }
        });
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        TextView titleTv = dialog.findViewById(R.id.unlock_title_tv);
        assertEquals(1, ((Spanned) titleTv.getText()).getSpans(0, 9, ImageSpan.class).length);
        slide(dialog, 0.85f, true);
        assertEquals(0, unlocked[0]);
        // A drag that starts off the thumb must not unlock, even at 92%.
        slide(dialog, 0.92f, false);
        assertEquals(0, unlocked[0]);
        // The short slide sprang back: a drag from the start past 90 % unlocks.
        slide(dialog, 0.92f, true);
        assertEquals(1, unlocked[0]);
    }
}
