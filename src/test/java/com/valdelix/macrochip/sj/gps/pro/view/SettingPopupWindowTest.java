/*
 * Drives SettingPopupWindow on a bare activity. The popup's content view is taken from
 * Robolectric's latest popup. The beginner switch, the altitude bars and their labels are checked
 * as the switch is toggled through its confirm dialog and the bars are moved.
 */
package com.valdelix.macrochip.sj.gps.pro.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.valdelix.macrochip.sj.gps.pro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingPopupWindowTest {

    private View content;

    private String label(int id) {
        return ((TextView) content.findViewById(id)).getText().toString();
    }

    /**
     * Beginner mode means the switch on, the altitude bar locked, and the labels at 30, 30 and 25.
     */
    private void assertBeginner(Switch novice, SeekBar altitude) {
        assertTrue(novice.isChecked());
        assertFalse(altitude.isEnabled());
        assertEquals("30", label(R.id.distance_tv));
        assertEquals("30", label(R.id.altitude_tv));
        assertEquals("25", label(R.id.return_altitude_tv));
    }

    /**
     * Clicks the given button on the newest dialog, then idles the main looper so any work the
     * click posts has run before the next check.
     */
    private static void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void beginnerDefaultsAndReturnAltitudeClampAtTouchEnd() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        SettingPopupWindow window = new SettingPopupWindow(activity);
        window.show(activity.getWindow().getDecorView());
        content = shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
        Switch novice = content.findViewById(R.id.novice_switch);
        SeekBar altitude = content.findViewById(R.id.altitude_sb);
        SeekBar returnAltitude = content.findViewById(R.id.return_altitude_sb);
        // Nothing saved yet: the beginner values.
        assertBeginner(novice, altitude);
        novice.performClick();
        // Declining the dialog must leave beginner mode fully in place.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertBeginner(novice, altitude);

        novice.performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(altitude.isEnabled());
        altitude.setProgress(70);
        returnAltitude.setProgress(60);
        // The return label reads progress plus ten: 60 shows 70 here, and 30 shows 40 below.
        assertEquals("70", label(R.id.return_altitude_tv));
        // Lowering the altitude clamps the return altitude only when the touch ends.
        altitude.setProgress(30);
        assertEquals("70", label(R.id.return_altitude_tv));
        // setProgress never starts or ends a touch, so the test calls onStopTrackingTouch itself;
        // the return bar is then held down to the altitude bar's 30.
        window.onStopTrackingTouch(altitude);
        assertEquals(30, returnAltitude.getProgress());
        assertEquals("40", label(R.id.return_altitude_tv));

        // No dialog is answered here, so switching beginner mode back on must restore its values
        // directly.
        novice.performClick();
        assertBeginner(novice, altitude);
    }
}
