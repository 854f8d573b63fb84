/*
 * Exercises the app's TCP link to the drone through MyApplication. The analysis listener installed
 * before each test records every delivered (type, data) pair as text. Tests then either start a
 * DroneStandIn through TestSupport, open their own server socket on ConfigureInfo.TCP_PORT, or
 * feed bytes straight into onTcpReceiveData. Results are awaited by idling until the expected
 * entry appears, and any drone still running is stopped after each test.
 */
package com.valdelix.macrochip.sj.gps.pro.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.widget.TextView;

import com.fh.lib.PlayInfo;

import com.valdelix.baselibrary.listeners.AnalysisListener;
import com.valdelix.baselibrary.model.ConfigureInfo;
import com.valdelix.macrochip.sj.gps.pro.R;
import com.valdelix.macrochip.sj.gps.pro.TestSupport;
import com.valdelix.macrochip.sj.gps.pro.activity.WelcomeActivity;
import com.ws.maplibrary.CustomMapView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.DroneStandIn;

@RunWith(RobolectricTestRunner.class)
public class DeviceLinkTest {

    /**
     * Each entry is the type, a colon, then Arrays.toString of the data, so type 216 with the
     * single byte 28 reads "216:[28]"; tests compare against these strings and against the whole
     * list's toString.
     */
    private final List<String> received = new ArrayList<>();
    private DroneStandIn drone;

    @Before
    public void listen() {
        MyApplication.getInstance().setAnalysisListener(new AnalysisListener() {
            @Override
            public void data(int type, byte[] data) {
                // Delivery must happen on the main looper, and the listener checks this on every
                // call.
                assertTrue(Looper.myLooper() == Looper.getMainLooper());
                received.add(type + ":" + java.util.Arrays.toString(data));
            }
        });
    }

    @After
    public void stopDrone() {
        // The first test stops its drone itself and clears the field, so this only stops a drone
        // left running.
        if (drone != null) {
            drone.stop();
        }
    }

    /** A drone-to-phone frame: 5A 5F, LEN, CMD, payload, XOR of LEN..payload. */
    public static byte[] frame(int cmd, int... payload) {
        // Five bytes wrap the payload: two header bytes, LEN, CMD and a trailing checksum. LEN
        // counts CMD plus the payload, and the last byte, left zero by the allocation, is XORed
        // with every byte from LEN to the end of the payload. For cmd 0x12 and payload 28 this
        // gives 5A 5F 02 12 1C 0C, since 02 ^ 12 ^ 1C = 0C.
        byte[] f = new byte[payload.length + 5];
        f[0] = 0x5A;
        f[1] = 0x5F;
        f[2] = (byte) (payload.length + 1);
        f[3] = (byte) cmd;
        for (int i = 0; i < payload.length; i++) {
            f[4 + i] = (byte) payload[i];
        }
        for (int i = 2; i < f.length - 1; i++) {
            f[f.length - 1] ^= f[i];
        }
        return f;
    }

    /**
     * Polls received through TestSupport.idleUntil for up to 5000 ms; the outcome comes back as a
     * boolean, so callers wrap it in assertTrue.
     */
    private boolean waitFor(final String entry) throws Exception {
        return TestSupport.idleUntil(5000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return received.contains(entry);
            }
        });
    }

    @Test
    public void appStartOpensTheLinkAndCommandsReachTheDrone() throws Exception {
        drone = TestSupport.startDrone();
        // The test expects 2015 with no data once the link to the started drone is up.
        assertTrue(waitFor("2015:[]"));
        // A phone-to-drone frame uses the header 5A 55 but the same layout. LEN 8 is CMD 6 plus
        // seven payload bytes, and index 11 holds the XOR of indices 2 to 10, which the loop below
        // builds.
        byte[] settings = {0x5A, 0x55, 8, 6, 30, 15, 25, 0x2f, 0, 0, 30, 0};
        for (int i = 2; i < 11; i++) {
            settings[11] ^= settings[i];
        }
        MyApplication.getInstance().writeTCPCmd(settings);
        // The drone's reply reaches the listener as 4030 with data 0, and after it the drone must
        // hold exactly the seven payload bytes.
        assertTrue(waitFor("4030:[0]"));
        assertArrayEquals(new byte[]{30, 15, 25, 0x2f, 0, 0, 30}, drone.getSettings());
        // Stopping the drone here and clearing the field makes the app see the link drop, which is
        // reported as 2016.
        drone.stop();
        drone = null;
        assertTrue(waitFor("2016:[]"));
    }

    @Test
    public void aPacketWithABadFrameDeliversOnlyTheGoodOne() throws Exception {
        ServerSocket device = new ServerSocket();
        device.setReuseAddress(true);
        // The test plays the device itself. Reusing the address lets it bind the fixed port right
        // after an earlier test released it, and accept waits up to 5000 ms for the app to
        // connect.
        device.bind(new InetSocketAddress("127.0.0.1", ConfigureInfo.TCP_PORT));
        device.setSoTimeout(5000);
        Socket phone = device.accept();
        byte[] bad = frame(0x11, 40);
        // Index 5 is the checksum of this six-byte frame, so bumping it breaks only this frame,
        // while the good one follows in the same write.
        bad[5]++;
        byte[] good = frame(0x12, 28);
        byte[] packet = new byte[bad.length + good.length];
        System.arraycopy(bad, 0, packet, 0, bad.length);
        System.arraycopy(good, 0, packet, bad.length, good.length);
        OutputStream out = phone.getOutputStream();
        out.write(packet);
        assertTrue(waitFor("216:[28]"));
        phone.close();
        device.close();
        assertTrue(waitFor("2016:[]"));
        // The full list proves that the bad frame produced nothing between the open and close
        // entries.
        assertEquals("[2015:[], 216:[28], 2016:[]]", received.toString());
    }

    @Test
    public void deviceInfoFillsPlayInfoTheMapCircleAndTheVersionText() throws Exception {
        // These statics are reset first so that values left by an earlier test cannot satisfy the
        // checks below.
        CustomMapView.showCircle = false;
        CustomMapView.CIRCLE_RADIUS = 100;
        final TextView version = Robolectric.buildActivity(WelcomeActivity.class).setup().get().findViewById(R.id.version_tv);
        drone = TestSupport.startDrone();
        // The wait needs both effects of the device info: the map circle switched on and a
        // firmware line in the welcome screen's version text.
        assertTrue(TestSupport.idleUntil(5000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return CustomMapView.showCircle && version.getText().toString().contains("Firmware");
            }
        }));
        assertEquals(300, CustomMapView.CIRCLE_RADIUS);
        assertEquals(4, PlayInfo.playType);
        assertEquals(PlayInfo.DeviceType.UDP, PlayInfo.deviceType);
        assertEquals(256 * 144, PlayInfo.videoWidth * PlayInfo.videoHeight);
        assertEquals("AppVer:1.0.8\nDev:DRONE-STANDIN-01\nFirmwareVer:2.1.0", version.getText().toString());
    }

    @Test
    public void framesAreCutAtTheHeaderAndCheckedAsTheyArrive() {
        // onTcpReceiveData is called directly, with no socket, and the list is checked without
        // idling, so each complete frame must be delivered before the call returns.
        MyApplication app = MyApplication.getInstance();
        // Garbage before the header is skipped; a fly-info frame splits into its five parts,
        // GPS level, heading and tilt before the position.
        byte[] flyInfo = frame(0x10, 0, 12, 0, 30, 0, 5, -1, -3, 1, 1, 2, 3, 4, 5, 6, 7, 8, 3, 1, 44, -2, 7);
        byte[] packet = new byte[flyInfo.length + 2];
        packet[0] = 0x11;
        packet[1] = 0x22;
        System.arraycopy(flyInfo, 0, packet, 2, flyInfo.length);
        app.onTcpReceiveData(packet);
        assertEquals("[2017:[0, 12, 0, 30, 0, 5, -1, -3, 1], 2023:[3], 2024:[1, 44], 2025:[-2, 7],"
                + " 2022:[1, 2, 3, 4, 5, 6, 7, 8]]", received.toString());
        received.clear();
        // A frame split across two packets is lost: the first part is short, the second has no header.
        byte[] alert = frame(0x13, 'F', 'l', 'y');
        app.onTcpReceiveData(java.util.Arrays.copyOf(alert, 5));
        app.onTcpReceiveData(java.util.Arrays.copyOfRange(alert, 5, alert.length));
        // A wrong length makes the checksum land on another byte.
        byte[] wrongLength = frame(0x11, 40, 0);
        // With LEN 2 the parser takes index 5, the zero byte, as the checksum. But 02 ^ 11 ^ 28 is
        // 3B, so the frame is dropped.
        wrongLength[2] = 2;
        app.onTcpReceiveData(wrongLength);
        assertEquals("[]", received.toString());
        // A valid frame right after the rejected ones must still get through: cmd 0x18 with
        // payload 15 arrives as 4030:[15].
        app.onTcpReceiveData(frame(0x18, 15));
        assertEquals("[4030:[15]]", received.toString());
    }
}
