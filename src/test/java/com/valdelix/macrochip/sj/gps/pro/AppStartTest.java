/*
 * Checks app start-up under Robolectric: the static configuration and the start-up log line, then
 * that the package's launcher intent opens WelcomeActivity, whose label shows the same version as
 * the log.
 */
package com.valdelix.macrochip.sj.gps.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.photoalbum.entity.Setting;
import com.valdelix.baselibrary.model.ConfigureInfo;
import com.valdelix.baselibrary.utils.LogRecordUtils;
import com.valdelix.macrochip.sj.gps.pro.activity.WelcomeActivity;
import com.valdelix.macrochip.sj.gps.pro.app.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appStartConfiguresLogsAndTheLauncherOpens() throws Exception {
        // Robolectric creates and starts the application before the test body runs, so the
        // settings below already hold their start-up values.
        MyApplication app = MyApplication.getInstance();
        assertTrue(ConfigureInfo.checkTcp && ConfigureInfo.LOG_SHOW_PASSWORD && !ConfigureInfo.LOG_SHOW_DELETE_ALL);
        assertEquals("QC 90 GPS", ConfigureInfo.IMAGE_CAMERA_MODE);
        assertTrue(Setting.gridVideo);
        File[] logs = LogRecordUtils.getLogDir().listFiles();
        // Only the first file listFiles returns is read; its text must hold the resource app name
        // followed by the version.
        assertTrue(new String(Files.readAllBytes(logs[0].toPath()), "UTF-8")
                .contains("APP:" + app.getString(R.string.app_name) + " APP version:1.0.8"));

        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(WelcomeActivity.class.getName(), launcher.getComponent().getClassName());
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().get();
        // Runs the main-looper work that falls due within 600 ms of simulated time before the
        // label is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals("AppVer:1.0.8", ((TextView) welcome.findViewById(R.id.version_tv)).getText().toString());
    }
}
