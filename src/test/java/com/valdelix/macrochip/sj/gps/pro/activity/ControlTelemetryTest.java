/*
 * Checks that the control screen shows telemetry both from a DroneStandIn and from frames fed
 * straight into the application. Two tests start the drone, send it phone-to-drone commands built
 * by command() through the application's TCP writer, and poll the text views until the expected
 * values appear. The third test calls onTcpReceiveData directly with frames built by
 * DeviceLinkTest.frame and checks text, colour and icon resources after each one.
 */
package com.valdelix.macrochip.sj.gps.pro.activity;

import static com.valdelix.macrochip.sj.gps.pro.app.DeviceLinkTest.frame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdelix.macrochip.sj.gps.pro.R;
import com.valdelix.macrochip.sj.gps.pro.TestSupport;
import com.valdelix.macrochip.sj.gps.pro.app.MyApplication;
import com.valdelix.macrochip.sj.gps.pro.flightRecord.dao.FlightDao;
import com.valdelix.macrochip.sj.gps.pro.flightRecord.model.FlightBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import standin.DroneStandIn;

@RunWith(RobolectricTestRunner.class)
public class ControlTelemetryTest {

    /**
     * Stays null in the test that feeds frames itself, and stopDrone() then skips it.
     */
    private DroneStandIn drone;
    private ActivityController<ControlActivity> controller;
    private ControlActivity activity;

    @Before
    public void open() {
        controller = Robolectric.buildActivity(ControlActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void stopDrone() {
        if (drone != null) {
            drone.stop();
        }
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int color(int id) {
        return ((TextView) activity.findViewById(id)).getCurrentTextColor();
    }

    /**
     * Returns the resource id the view's drawable was created from, which identifies the level
     * icon being shown.
     */
    private int image(int id) {
        Drawable d = ((ImageView) activity.findViewById(id)).getDrawable();
        return shadowOf(d).getCreatedFromResId();
    }

    /** A phone-to-drone frame: 5A 55, LEN, CMD, payload, XOR. */
    private static byte[] command(int cmd, byte[] payload) {
        // frame() yields a buffer of the right length. The second header byte is then replaced,
        // and the payload is copied in from offset 4.
        byte[] f = frame(cmd, new int[payload.length]);
        f[1] = 0x55;
        System.arraycopy(payload, 0, f, 4, payload.length);
        // The check byte is cleared first because the loop XORs into it. It covers LEN, CMD and
        // the payload, and never the two header bytes.
        f[f.length - 1] = 0;
        for (int i = 2; i < f.length - 1; i++) {
            f[f.length - 1] ^= f[i];
        }
        return f;
    }

    private void waitFor(final String what, final Callable<Boolean> condition) throws Exception {
        // The label names the awaited stage in the failure message.
        assertTrue(what, TestSupport.idleUntil(8000, condition));
    }

    private Callable<Boolean> shows(final int id, final String value) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(id).equals(value);
            }
        };
    }

    @Test
    public void telemetryOfAFlightToAWaypointIsShown() throws Exception {
        drone = TestSupport.startDrone();
        // The GPS-connected text is the sign that the drone's first reports have reached the
        // screen.
        waitFor("GPS", shows(R.id.gps_alert_tv, activity.getString(R.string.text_gps_connected)));
        assertEquals(R.drawable.ic_gps_5, shadowOf(activity.findViewById(R.id.gps_status_iv).getBackground()).getCreatedFromResId());
        assertEquals("100%", text(R.id.plane_v_tx));
        assertEquals(Color.WHITE, color(R.id.plane_v_tx));
        assertEquals(R.drawable.ic_plane_v_5, image(R.id.plane_v_iv));
        assertEquals("100%", text(R.id.control_v_tx));
        assertEquals(R.drawable.ic_remote_control_5, image(R.id.remote_control_v_iv));
        // One waypoint 10 m north: the drone takes off and flies there.
        byte[] points = new byte[128];
        int lon = (int) Math.round(DroneStandIn.HOME_LON * 1e7);
        // 10 / 111320 degrees is 10 m of latitude, at 111320 m per degree.
        int lat = (int) Math.round((DroneStandIn.HOME_LAT + 10 / 111320.0) * 1e7);
        // The shift is lon >> (24 - 8 * i), so i = 0 takes the top byte and i = 3 the lowest. Both
        // coordinates are written big-endian, and bytes 8 to 127 stay zero.
        for (int i = 0; i < 4; i++) {
            points[i] = (byte) (lon >> 24 - 8 * i);
            points[4 + i] = (byte) (lat >> 24 - 8 * i);
        }
        MyApplication.getInstance().writeTCPCmd(command(7, points));
        final Set<String> speeds = new HashSet<>();
        waitFor("arrived", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Every sampled pair is kept because the speeds change during the flight. The
                // assertion only needs 5.0 and 1.5 M/S to have been shown together once.
                speeds.add(text(R.id.d_speed) + " " + text(R.id.v_speed));
                // Arrival means 10.0M of distance at 3.0M of height.
                return text(R.id.distance).equals("10.0M") && text(R.id.height).equals("3.0M");
            }
        });
        assertTrue(speeds.toString(), speeds.contains("5.0M/S 1.5M/S"));
    }

    @Test
    public void aTakeOffAndLandingSavesOneRecordWithTheMaxima() throws Exception {
        drone = TestSupport.startDrone();
        waitFor("GPS", shows(R.id.gps_alert_tv, activity.getString(R.string.text_gps_connected)));
        // The first command makes the drone climb, and the test waits for 3.0M. The second brings
        // it back down, after which a flight record is expected.
        MyApplication.getInstance().writeTCPCmd(command(1, new byte[]{64, 1, 0, 0}));
        waitFor("climbed", shows(R.id.height, "3.0M"));
        MyApplication.getInstance().writeTCPCmd(command(1, new byte[]{64, 0, 1, 0}));
        // Records are read through FlightDao and polled until at least one exists.
        final FlightDao flights = new FlightDao(activity);
        waitFor("saved", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !flights.getAll().isEmpty();
            }
        });
        List<FlightBean> saved = flights.getAll();
        // Exactly one record is expected, holding the 3.0 m peak height. The drone only went
        // straight up, so distance plus speed is expected to be 0.
        assertEquals(1, saved.size());
        assertEquals(3.0F, saved.get(0).getAltitude(), 0.001F);
        assertEquals(0.0F, saved.get(0).getDistance() + saved.get(0).getSpeed(), 0.001F);
    }

    @Test
    public void afterResumeThreeNoDataFramesZeroTheValuesAndLowPowerShowsLevelTwo() {
        MyApplication app = MyApplication.getInstance();
        // Another screen took the telemetry meanwhile; coming back takes it again.
        app.setAnalysisListener(null);
        controller.pause().resume();
        // The first telemetry frame fills all four readings at once.
        app.onTcpReceiveData(frame(0x10, 0, 123, 0, 45, 0, 20, -1, -5, 1, 0, 0, 0, 0, 0, 0, 0, 0, 3, 0, 0, 0, 0));
        assertEquals("12.3M 4.5M 2.0M/S -0.5M/S", text(R.id.distance) + " " + text(R.id.height) + " "
                + text(R.id.d_speed) + " " + text(R.id.v_speed));
        byte[] noData = frame(0x10, 0, 0, 0, 0, 0, 0, 0, 0, 15, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        // Two no-data frames in a row leave the last values in place; it takes the third to zero
        // all four.
        app.onTcpReceiveData(noData);
        app.onTcpReceiveData(noData);
        assertEquals("12.3M", text(R.id.distance));
        app.onTcpReceiveData(noData);
        assertEquals("0.0M 0.0M 0.0M/S 0.0M/S", text(R.id.distance) + " " + text(R.id.height) + " "
                + text(R.id.d_speed) + " " + text(R.id.v_speed));

        // Each battery frame changes the plane's level icon. The third frame is expected to show
        // 13% in red with the lowest icon.
        app.onTcpReceiveData(frame(0x11, 38));
        assertEquals(R.drawable.ic_plane_v_3, image(R.id.plane_v_iv));
        app.onTcpReceiveData(frame(0x18, 0x0F));
        assertEquals(R.drawable.ic_plane_v_1, image(R.id.plane_v_iv));
        app.onTcpReceiveData(frame(0x11, 35));
        assertEquals("13%", text(R.id.plane_v_tx));
        assertEquals(Color.RED, color(R.id.plane_v_tx));
        assertEquals(R.drawable.ic_plane_v_0, image(R.id.plane_v_iv));
        // The controller's colour follows its own percentage: 2.5 V of 2.2..3.0 V is yellow.
        app.onTcpReceiveData(frame(0x12, 25));
        assertEquals("38%", text(R.id.control_v_tx));
        assertEquals(Color.parseColor("#f8c822"), color(R.id.control_v_tx));
        assertEquals(R.drawable.ic_remote_control_2, image(R.id.remote_control_v_iv));
    }
}
