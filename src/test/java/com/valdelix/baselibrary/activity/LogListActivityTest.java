/*
 * Robolectric tests of the log list screen. One writes a log line and an extra empty file, unlocks
 * the list with the password and opens a file. The other turns the password off and the delete-all
 * button on through static ConfigureInfo flags, then deletes every file.
 */
package com.valdelix.baselibrary.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import com.valdelix.baselibrary.R;
import com.valdelix.baselibrary.model.ConfigureInfo;
import com.valdelix.baselibrary.utils.LogRecordUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class LogListActivityTest {

    /**
     * Builds the activity through its full start and runs the main looper's pending tasks so the
     * list has loaded.
     */
    private static LogListActivity open() {
        LogListActivity activity = Robolectric.buildActivity(LogListActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String item(ListView list, int i) {
        return (String) list.getAdapter().getItem(i);
    }

    @Test
    public void logListShowsRecordedLinesAfterThePassword() throws Exception {
        LogRecordUtils.addLog("link up");
        // An empty older log file, so the list holds two names and today's comes first.
        assertTrue(new File(LogRecordUtils.getLogDir(), "2000-01-01.log").createNewFile());
        LogListActivity activity = open();
        assertNull(activity.logLv);
        activity.passwordEt.setText("0000");
        ((ViewGroup) activity.passwordEt.getParent()).getChildAt(1).performClick();
        assertNull(activity.logLv);
        activity.passwordEt.setText(activity.getString(R.string.log_password));
        ((ViewGroup) activity.passwordEt.getParent()).getChildAt(1).performClick();
        assertNull(activity.deleteAllBtn);
        ListView list = activity.logLv;
        assertEquals(2, list.getCount());
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + ".log", item(list, 0));
        // Opening the first file replaces the list's items with the file's lines, which the loop
        // below joins with newlines.
        list.performItemClick(null, 0, 0);
        StringBuilder lines = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            lines.append(item(list, i)).append('\n');
        }
        // (?s) lets dots span lines; each line needs a time of day with milliseconds before its
        // text, and the version line comes before link up.
        assertTrue(lines.toString().matches("(?s).*\\d\\d:\\d\\d:\\d\\d\\.\\d{3} APP:Drone Control APP version:1.0.8\n.*"
                + "\\d\\d:\\d\\d:\\d\\d\\.\\d{3} link up\n.*"));
        // Back returns to the file names, with the older file second.
        activity.onBackPressed();
        assertEquals("2000-01-01.log", item(list, 1));
    }

    @Test
    public void deleteAllShownOnlyWhenConfiguredAndListOpensAtOnceWithoutPassword() {
        ConfigureInfo.LOG_SHOW_PASSWORD = false;
        ConfigureInfo.LOG_SHOW_DELETE_ALL = true;
        LogListActivity activity = open();
        assertEquals(1, activity.logLv.getCount());
        activity.deleteAllBtn.performClick();
        assertEquals(0, activity.logLv.getCount());
        assertEquals(0, LogRecordUtils.getLogDir().list().length);
    }
}
