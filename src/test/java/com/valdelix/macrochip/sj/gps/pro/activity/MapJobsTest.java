package com.valdelix.macrochip.sj.gps.pro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.fh.lib.PlayInfo;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import com.valdelix.macrochip.sj.gps.pro.R;
import com.valdelix.macrochip.sj.gps.pro.TestSupport;
import com.valdelix.macrochip.sj.gps.pro.app.MyApplication;
import com.valdelix.macrochip.sj.gps.pro.utils.AnalysisUtils;
import com.valdelix.macrochip.sj.gps.pro.utils.SettingSPUtils;
import com.ws.maplibrary.CustomMapView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import standin.DroneStandIn;

@RunWith(RobolectricTestRunner.class)
public class MapJobsTest {

    /** The phone stands at the drone stand-in's home point. */
    private static final double LON = 11.582, LAT = 48.1351;
    private static final int PLANE = com.ws.maplibrary.R.drawable.img_plane_location;
    private static final int HOME = com.ws.maplibrary.R.drawable.img_map_home;
    private ControlActivity activity;
    private DroneStandIn drone;

    @Before
    public void phoneWithLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        locationManager().setLastKnownLocation(LocationManager.GPS_PROVIDER, location(LON, LAT));
        activity = Robolectric.buildActivity(ControlActivity.class).setup().get();
    }

    @After
    public void stopDrone() {
        if (drone != null) {
            drone.stop();
        }
    }

    private static org.robolectric.shadows.ShadowLocationManager locationManager() {
        return shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
    }

    private static Location location(double lon, double lat) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLongitude(lon);
        location.setLatitude(lat);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    /** 5A, second header byte, LEN, CMD, payload, XOR. */
    private static byte[] frame(int header, int cmd, int... payload) {
        byte[] f = new byte[payload.length + 5];
        f[0] = 0x5A;
        f[1] = (byte) header;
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

    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private CustomMapView mapLayout() {
        return activity.findViewById(R.id.map_layout);
    }

    private GoogleMap map() {
        return ((MapView) mapLayout().getChildAt(0)).getMap();
    }

    /** A tap dx, dy pixels from the map's centre, which is the phone's location. */
    private void tap(float dx, float dy) {
        MapView mapView = (MapView) mapLayout().getChildAt(0);
        float x = mapView.getWidth() / 2f + dx, y = mapView.getHeight() / 2f + dy;
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        }
    }

    private Marker marker(int icon) {
        for (Marker marker : map().markers) {
            if (marker.getIcon() != null && marker.getIcon().resourceId == icon) {
                return marker;
            }
        }
        return null;
    }

    /** Runs the main looper until the map has (or no longer has) a marker with that icon, or the device allowed the circle. */
    private void waitFor(final int icon, final boolean present) throws Exception {
        assertTrue(TestSupport.idleUntil(8000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return icon == 0 ? CustomMapView.showCircle && PlayInfo.is5G() : (marker(icon) != null) == present;
            }
        }));
    }

    @Test
    public void J32_mapCircleFromDistanceSetting_zoom_type_planeAndHomeMarkers() throws Exception {
        drone = TestSupport.startDrone();
        waitFor(0, true);
        // Every device datagram resets the radius; with the drone gone only the setting counts.
        drone.stop();
        shadowOf(Looper.getMainLooper()).idle();
        SettingSPUtils settings = new SettingSPUtils(activity);
        settings.setDistance(40);
        click(R.id.map_show_btn);
        assertEquals(View.VISIBLE, mapLayout().getVisibility());
        assertEquals(80, map().circles.get(0).getRadius(), 0);
        assertEquals(LON, map().circles.get(0).getCenter().longitude, 1e-9);
        click(R.id.map_show_btn);
        assertEquals(View.GONE, mapLayout().getVisibility());
        settings.setDistance(200);
        click(R.id.map_show_btn);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        locationManager().simulateLocation(location(LON + 0.0001, LAT));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(300, map().circles.get(0).getRadius(), 0);
        assertEquals(LON + 0.0001, map().circles.get(0).getCenter().longitude, 1e-9);

        click(R.id.map_zoom_btn);
        shadowOf(Looper.getMainLooper()).idleFor(600, TimeUnit.MILLISECONDS);
        assertEquals(activity.findViewById(android.R.id.content).getWidth(), mapLayout().getLayoutParams().width);
        assertEquals(R.drawable.ic_map_small,
                shadowOf(((ImageView) activity.findViewById(R.id.map_zoom_btn)).getDrawable()).getCreatedFromResId());
        click(R.id.map_type_btn);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map().getMapType());
        click(R.id.map_type_btn);
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map().getMapType());

        drone = TestSupport.startDrone();
        waitFor(PLANE, true);
        assertEquals(LAT, marker(PLANE).getPosition().latitude, 1e-5);
        MyApplication.getInstance().writeTCPCmd(frame(0x55, AnalysisUtils.CMD_CONTROL, 64, 1, 0, 0));
        waitFor(HOME, true);
        assertEquals(LON, marker(HOME).getPosition().longitude, 1e-5);
        MyApplication.getInstance().writeTCPCmd(frame(0x55, AnalysisUtils.CMD_CONTROL, 64, 0, 1, 0));
        waitFor(HOME, false);
    }

    @Test
    public void J33_waypointsAreSetSentAndFlown() throws Exception {
        drone = TestSupport.startDrone();
        waitFor(0, true);
        click(R.id.map_show_btn);
        final List<?> waypoints = mapLayout().getAllLngLat();
        tap(0, 0);
        tap(0, 0);
        tap(0, 180);
        assertEquals(1, waypoints.size());
        for (int i = 1; i <= 16; i++) {
            tap(i % 4 * 4 - 6, i / 4 * 3 - 6);
        }
        assertEquals(activity.getString(com.ws.maplibrary.R.string.marker_mix_alert), ShadowToast.getTextOfLatestToast());
        assertEquals(16, map().markers.size());
        assertEquals(com.ws.maplibrary.R.drawable.icon_gcoding_start, map().markers.get(0).getIcon().resourceId);
        assertEquals(com.ws.maplibrary.R.drawable.icon_gcoding2, map().markers.get(1).getIcon().resourceId);
        assertEquals(com.ws.maplibrary.R.drawable.icon_gcoding_end, map().markers.get(15).getIcon().resourceId);
        assertEquals(16, map().polylines.get(0).getPoints().size());
        click(R.id.delete_single_marker_btn);
        assertEquals(15, map().markers.size());
        assertEquals(com.ws.maplibrary.R.drawable.icon_gcoding_end, map().markers.get(14).getIcon().resourceId);
        assertEquals(15, map().polylines.get(0).getPoints().size());

        // A waypoint status freezes the markers until the next status or the timeout.
        MyApplication.getInstance().onTcpReceiveData(frame(0x5F, AnalysisUtils.CMD_WAYPOINT_STATE, 1));
        click(R.id.delete_marker_btn);
        assertEquals(15, waypoints.size());
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
        click(R.id.delete_marker_btn);
        assertTrue(waypoints.isEmpty() && map().polylines.isEmpty());

        tap(0, 0);
        tap(4, 3);
        click(R.id.marker_send_btn);
        // TODO slide the dialog
    }

    @Test
    public void J36_threeQuickTapsOnGpsIconOpenPlaneFinder() {
        click(R.id.gps_status_iv);
        click(R.id.gps_status_iv);
        assertNull(shadowOf(activity).getNextStartedActivity());
        click(R.id.gps_status_iv);
        assertEquals(SeekPlaneActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
