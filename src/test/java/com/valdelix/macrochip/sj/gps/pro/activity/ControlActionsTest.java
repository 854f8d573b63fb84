/*
 * Robolectric tests of ControlActivity's flight buttons and side screens against a drone reached
 * over the app's TCP and UDP link. Each test starts the drone, opens the screen and waits until
 * the drone has received and acknowledged the opening settings. After each test the screen is torn
 * down and then the drone stops. Button effects are checked through the payloads the drone records
 * per command, polled by waitControl, waitStopped and waitHeight under TestSupport.idleUntil. feed
 * puts drone-to-phone frames straight into MyApplication's receive path.
 */
package com.valdelix.macrochip.sj.gps.pro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valdelix.baselibrary.activity.LogListActivity;
import com.valdelix.macrochip.sj.gps.pro.R;
import com.valdelix.macrochip.sj.gps.pro.TestSupport;
import com.valdelix.macrochip.sj.gps.pro.app.MyApplication;
import com.valdelix.macrochip.sj.gps.pro.flightRecord.ui.MainActivity;
import com.valdelix.macrochip.sj.gps.pro.utils.AnalysisUtils;
import com.valdelix.macrochip.sj.gps.pro.utils.SettingSPUtils;
import com.valdelix.macrochip.sj.gps.pro.view.UnLookDialogTest;
import com.ws.maplibrary.CustomMapView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.Callable;

import standin.DroneStandIn;

/**
 * The flight screen's actions against the drone stand-in: what the buttons send, and the screens
 * and views they open.
 */
@RunWith(RobolectricTestRunner.class)
public class ControlActionsTest {

    /**
     * Indexes into the control payload of the take-off, land and return-home flags.
     */
    private static final int TAKE_OFF = 1;
    private static final int LAND = 2;
    private static final int GO_HOME = 3;

    private DroneStandIn drone;
    private ActivityController<ControlActivity> controller;
    private ControlActivity activity;

    @Before
    public void open() throws Exception {
        drone = TestSupport.startDrone();
        controller = Robolectric.buildActivity(ControlActivity.class).setup();
        activity = controller.get();
        // The settings the screen sends as it opens reach the drone once the link is up, and are
        // acknowledged, so no retry of them reaches the drone of a later test.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Private fields read by reflection: the settings popup's sendSuccess turns true
                // once the drone acknowledges.
                Object popup = ReflectionHelpers.getField(activity, "settingPopupWindow");
                return drone.getSettings() != null && (Boolean) ReflectionHelpers.getField(popup, "sendSuccess");
            }
        });
    }

    @After
    public void close() {
        controller.pause().stop().destroy();
        drone.stop();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Every wait in these tests fails the test after 10 s.
        assertTrue(TestSupport.idleUntil(10000, condition));
    }

    private static void run(long ms) throws Exception {
        // Never true, so the looper runs for the full ms.
        TestSupport.idleUntil(ms, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return false;
            }
        });
    }

    private View click(int id) {
        View v = activity.findViewById(id);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return v;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private View slideAfterClick(int id) {
        View v = click(id);
        // The dialog the click opened is slid by UnLookDialogTest.slide before the action goes
        // ahead.
        UnLookDialogTest.slide(ShadowDialog.getLatestDialog(), 1f, true);
        return v;
    }

    /** Waits until a new control frame at the drone holds value at index. */
    private void waitControl(final int index, final int value) throws Exception {
        // Counts control frames first, so only frames sent after this call can satisfy the wait.
        final int before = drone.getPayloads(AnalysisUtils.CMD_CONTROL).size();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<byte[]> frames = drone.getPayloads(AnalysisUtils.CMD_CONTROL);
                // Checks the newest frame only; e.g. waitControl(TAKE_OFF, 0) needs byte 1 of the
                // latest frame to be 0.
                return frames.size() > before && frames.get(frames.size() - 1)[index] == value;
            }
        });
    }

    /** Waits until no frame of this CMD reaches the drone for quietMs. */
    private void waitStopped(int cmd, long quietMs) throws Exception {
        // Up to five windows; returns after the first window with no new frame of cmd, and fails
        // if all five saw frames.
        for (int i = 0; i < 5; i++) {
            int count = drone.getPayloads(cmd).size();
            run(quietMs);
            if (count == drone.getPayloads(cmd).size()) {
                return;
            }
        }
        throw new AssertionError("still sending " + cmd);
    }

    /** Waits until the drone is at least this high, or has landed when height is 0. */
    private void waitHeight(final double height) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A height of 0 means waiting for the landing; a plain height test would hold at
                // once.
                return height > 0 ? drone.getHeight() >= height : !drone.isFlying();
            }
        });
    }

    /**
     * A drone-to-phone frame handed to the link's receive path, as if read from TCP. Frames
     * from the drone waiting on the main looper stay there.
     */
    static void feed(int cmd, byte... payload) {
        // Two header bytes, the length, the command, the payload and a checksum: five bytes around
        // the payload.
        byte[] f = new byte[payload.length + 5];
        f[0] = 0x5A;
        f[1] = 0x5F;
        // The length counts the command plus the payload.
        f[2] = (byte) (payload.length + 1);
        f[3] = (byte) cmd;
        System.arraycopy(payload, 0, f, 4, payload.length);
        // The last byte starts at 0 and XORs length, command and payload, e.g. payload {1} with
        // length 2 gives 2^cmd^1.
        for (int i = 2; i < f.length - 1; i++) {
            f[f.length - 1] ^= f[i];
        }
        MyApplication.getInstance().onTcpReceiveData(f);
    }

    /** A fly-info frame with this distance in tenths of a metre, flying, no GPS fix. */
    private static void feedDistance(int tenths) {
        byte[] p = new byte[22];
        // Big-endian distance in bytes 0 and 1: 123 tenths gives 0x00 and 0x7B, which the log
        // shows as D:12.3.
        p[0] = (byte) (tenths >> 8);
        p[1] = (byte) tenths;
        // All other bytes stay 0, so the log shows height and speeds as 0.0.
        p[8] = 1;
        feed(AnalysisUtils.CMD_FLY_INFO, p);
    }

    /** Takes off and waits until the control thread has ended. */
    private void takeOff(double height) throws Exception {
        slideAfterClick(R.id.to_fly_btn);
        waitHeight(height);
        // Lets the take-off frames end first, so a later waitControl sees only its own frames.
        waitStopped(AnalysisUtils.CMD_CONTROL, 400);
    }

    @Test
    public void takeOffFlagForOneSecond() throws Exception {
        View toFly = slideAfterClick(R.id.to_fly_btn);
        // The button stays disabled while the flag is 1 and is enabled again once it drops to 0.
        assertFalse(toFly.isEnabled());
        waitControl(TAKE_OFF, 1);
        waitControl(TAKE_OFF, 0);
        assertTrue(toFly.isEnabled());
        waitStopped(AnalysisUtils.CMD_CONTROL, 400);
        assertTrue(drone.isFlying());
    }

    @Test
    public void landFlagForOneSecond() throws Exception {
        takeOff(1);
        View toLand = slideAfterClick(R.id.to_land_btn);
        assertFalse(toLand.isEnabled());
        waitControl(LAND, 1);
        waitControl(LAND, 0);
        assertTrue(toLand.isEnabled());
        waitStopped(AnalysisUtils.CMD_CONTROL, 400);
        // Landing is confirmed by the drone reporting that it is not flying.
        waitHeight(0);
    }

    @Test
    public void returnHomeFlagUntilSwitchedOff() throws Exception {
        takeOff(3);
        View goHome = slideAfterClick(R.id.go_home_btn);
        waitControl(GO_HOME, 1);
        // Past the one second that take-off and land hold their flag, still sending.
        run(1300);
        // A new frame still carrying 1 shows the flag is held past one second.
        waitControl(GO_HOME, 1);
        // A tag of true marks return-home as on; the next click switches it off and sends 0.
        assertTrue((boolean) goHome.getTag());
        click(R.id.go_home_btn);
        waitControl(GO_HOME, 0);
        waitStopped(AnalysisUtils.CMD_CONTROL, 400);
        // The stand-in was over its home point, so it came down there.
        waitHeight(0);
    }

    @Test
    public void settingsSavedOnceAcknowledged() throws Exception {
        click(R.id.setting_btn);
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        View content = popup.getContentView();
        SeekBar distance = content.findViewById(R.id.distance_sb);
        SeekBar altitude = content.findViewById(R.id.altitude_sb);
        SeekBar returnAltitude = content.findViewById(R.id.return_altitude_sb);
        // Altitude stays locked until novice mode is switched off through the confirm dialog.
        assertFalse(altitude.isEnabled());
        content.findViewById(R.id.novice_switch).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(altitude.isEnabled());
        distance.setProgress(40);
        altitude.setProgress(50);
        returnAltitude.setProgress(100);
        // The labels are derived from progress: distance 40 shows 100 and altitude 50 shows 60.
        assertEquals("100", text(content, R.id.distance_tv));
        assertEquals("60", text(content, R.id.altitude_tv));
        // Clamped to the flight altitude.
        assertEquals("60", text(content, R.id.return_altitude_tv));

        // The first send is lost with the link down; a retry 2 s later reaches the new drone.
        drone.stop();
        content.findViewById(R.id.save_btn).performClick();
        drone = TestSupport.startDrone();
        // One task at a time, so the radius is read before a UDP packet (MyApplication) resets it.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        SettingSPUtils stored = new SettingSPUtils(activity);
        long end = System.currentTimeMillis() + 10000;
        // Runs one looper task at a time until the stored altitude is 60 or 10 s pass. When no
        // task is due it sleeps 5 ms so the link can post more.
        while (stored.getFlyAltitude() != 60 && System.currentTimeMillis() < end) {
            if (looper.isIdle()) {
                Thread.sleep(5);
            } else {
                looper.runOneTask();
            }
        }
        // The map's circle radius took the shown distance, 100.
        assertEquals(100, CustomMapView.CIRCLE_RADIUS);
        byte[] settings = drone.getSettings();
        assertEquals(60, settings[0]);
        assertEquals(50, settings[1]);
        assertEquals(60, settings[2]);
        assertEquals(0x20, settings[3]);
        assertEquals(50, stored.getDistance());
        assertEquals(60, stored.getReturnAltitude());
        assertFalse(stored.isNovice());
        assertFalse(popup.isShowing());

        // Asked again (4030/1), the screen resends within 51 requests until the drone acknowledges.
        waitStopped(AnalysisUtils.CMD_SETTINGS, 2500);
        final int sent = drone.getPayloads(AnalysisUtils.CMD_SETTINGS).size();
        for (int i = 0; i < 51; i++) {
            // Feeds 51 flight-state frames with value 1. The next wait passes only once a new
            // settings frame reaches the drone, and the last one checks that the resending ends.
            feed(AnalysisUtils.CMD_FLIGHT_STATE, (byte) 1);
        }
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return drone.getPayloads(AnalysisUtils.CMD_SETTINGS).size() > sent;
            }
        });
        waitStopped(AnalysisUtils.CMD_SETTINGS, 2500);
    }

    @Test
    public void albumOpensOnSaveFolder() {
        // Fills MyApplication.SAVE_PATH so the extra compared below is not null.
        MyApplication.getInstance().initMainSaveFilePath();
        click(R.id.album_btn);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(MyApplication.SAVE_PATH, intent.getStringExtra("MEDIA_PATH"));
        assertTrue(MyApplication.SAVE_PATH != null);
        assertEquals(ControlActivity.class.getName(), intent.getStringExtra("RETURN_ACTIVITY"));
        // The control screen finishes when the album opens; the intent names it as the screen to
        // return to.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void flightRecordsButton() {
        click(R.id.flight_record_btn);
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void showLogButton() {
        click(R.id.show_log_btn);
        assertEquals(LogListActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void onScreenLog() {
        View logSv = activity.findViewById(R.id.log_sv);
        // Six taps leave the log hidden; the seventh shows it together with its controls.
        for (int i = 0; i < 6; i++) {
            click(R.id.remote_control_v_iv);
        }
        assertEquals(View.GONE, logSv.getVisibility());
        click(R.id.remote_control_v_iv);
        assertEquals(View.VISIBLE, logSv.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.log_control_layout).getVisibility());

        feedDistance(123);
        feed(AnalysisUtils.CMD_ALERT, "Gyroscope okay".getBytes());
        shadowOf(Looper.getMainLooper()).idle();
        String log = text(logSv, R.id.log_tv);
        // Distance 123 tenths reads 12.3, and the alert text appears as its own line, each after "
        // : ".
        assertTrue(log, log.contains(" : D:12.3 H:0.0 DS:0.0 VS:0.0") && log.contains(" : Gyroscope okay"));
        click(R.id.clean_log_btn);
        // The drone's telemetry may add lines again as soon as the looper runs.
        assertFalse(text(logSv, R.id.log_tv).contains("Gyroscope okay"));

        // Scrolling starts on: the first tap sets the tag false and the second sets it back to
        // true.
        TextView scroll = (TextView) click(R.id.log_scroll_btn);
        assertFalse((boolean) scroll.getTag());
        assertEquals("开启滚动", scroll.getText().toString());
        click(R.id.log_scroll_btn);
        assertTrue((boolean) scroll.getTag());

        // A new line arrives just before closing; closing still leaves the text empty and hides
        // the log and its controls.
        feedDistance(200);
        click(R.id.close_log_btn);
        assertEquals("", text(logSv, R.id.log_tv));
        assertEquals(View.GONE, logSv.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.log_control_layout).getVisibility());
    }

    @Test
    public void showAndHideRows() {
        View row1 = activity.findViewById(R.id.control_layout1);
        View row2 = activity.findViewById(R.id.control_layout2);
        // Each tap toggles both control rows together, starting from shown.
        click(R.id.show_control_btn);
        assertEquals(View.GONE, row1.getVisibility());
        assertEquals(View.GONE, row2.getVisibility());
        click(R.id.show_control_btn);
        assertEquals(View.VISIBLE, row1.getVisibility());
        assertEquals(View.VISIBLE, row2.getVisibility());

        View follow = activity.findViewById(R.id.gps_follow_btn);
        View track = activity.findViewById(R.id.track_btn);
        // The follow button starts hidden and toggles with the track button.
        assertEquals(View.GONE, follow.getVisibility());
        click(R.id.show_follow_btn);
        assertEquals(View.VISIBLE, follow.getVisibility());
        assertEquals(View.VISIBLE, track.getVisibility());
        click(R.id.show_follow_btn);
        assertEquals(View.GONE, follow.getVisibility());
        assertEquals(View.GONE, track.getVisibility());
    }

    @Test
    public void gpsFollowSendsThePhonePosition() throws Exception {
        Location phone = new Location(LocationManager.GPS_PROVIDER);
        phone.setLongitude(11.5);
        phone.setLatitude(48.25);
        phone.setAccuracy(4);
        // The phone position is set before follow starts, so the first follow frame carries it.
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(phone);
        click(R.id.show_follow_btn);
        View follow = slideAfterClick(R.id.gps_follow_btn);
        final TextView alert = activity.findViewById(R.id.plane_alert_tv);
        // The drone answers the first position with its follow state (on) and this alert.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return alert.getText().toString().equals(activity.getString(R.string.text_follow));
            }
        });
        byte[] p = drone.getPayloads(AnalysisUtils.CMD_FOLLOW).get(0);
        // Little-endian int of degrees times 10^7: 11.5 gives 115000000; the top byte is not
        // masked because it carries the sign.
        assertEquals(115000000, (p[0] & 0xFF) | (p[1] & 0xFF) << 8 | (p[2] & 0xFF) << 16 | p[3] << 24);
        assertEquals(482500000, (p[4] & 0xFF) | (p[5] & 0xFF) << 8 | (p[6] & 0xFF) << 16 | p[7] << 24);
        assertTrue((boolean) follow.getTag());

        // A distance of 50 m switches the button off, stops the follow frames and gives tracking
        // back; the device's follow state switches the button both ways.
        feedDistance(500);
        assertFalse((boolean) follow.getTag());
        assertTrue(activity.findViewById(R.id.track_btn).isEnabled());
        waitStopped(AnalysisUtils.CMD_FOLLOW, 1500);
        // Follow-state frames from the device set the tag directly, without a click.
        feed(AnalysisUtils.CMD_FOLLOW_STATE, (byte) 1);
        assertTrue((boolean) follow.getTag());
        feed(AnalysisUtils.CMD_FOLLOW_STATE, (byte) 0);
        assertFalse((boolean) follow.getTag());
        feed(AnalysisUtils.CMD_FOLLOW_STATE, (byte) 1);

        // After state 1 the follow is on, so this click switches it off and the follow frames
        // stop.
        click(R.id.gps_follow_btn);
        assertFalse((boolean) follow.getTag());
        waitStopped(AnalysisUtils.CMD_FOLLOW, 1500);
    }

    @Test
    public void backTwiceLeaves() {
        // The first press only shows the toast; the second press finishes the screen.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.double_click_exit), ShadowToast.getTextOfLatestToast());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
