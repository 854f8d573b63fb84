/*
 * Exercises the control screen's map under Robolectric, with location permissions granted and a
 * last known fix at LON/LAT. Each test first starts a DroneStandIn through startDrone(), which
 * waits until device info has arrived and the screen's settings have been acknowledged. The screen
 * is then driven through view clicks, map taps measured from the centre, and frames fed into the
 * link. Results are read back from the map's public lists of markers, circles and polylines, and
 * markers are found by their icon resource. The screen's sending threads are ended in close() so
 * they cannot write into the next test.
 */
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
import com.valdelix.macrochip.sj.gps.pro.view.UnLookDialogTest;
import com.ws.maplibrary.CustomMapView;
import com.ws.maplibrary.model.LngLat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import standin.DroneStandIn;

@RunWith(RobolectricTestRunner.class)
public class ControlMapTest {

    /** The phone stands at the drone stand-in's home point. */
    private static final double LON = 11.582, LAT = 48.1351;
    /**
     * Icon resources for the plane, the home point and the last waypoint; marker(int) finds a
     * marker by matching these against each marker's icon resource id.
     */
    private static final int PLANE = com.ws.maplibrary.R.drawable.img_plane_location;
    private static final int HOME = com.ws.maplibrary.R.drawable.img_map_home;
    private static final int END = com.ws.maplibrary.R.drawable.icon_gcoding_end;
    private ActivityController<ControlActivity> controller;
    private ControlActivity activity;
    /**
     * Every test sets this through startDrone(); close() stops it only when it is non-null.
     */
    private DroneStandIn drone;

    @Before
    public void phoneWithLocation() {
        // The permissions and the last known fix are set before setup(), so the screen finds both
        // while it is being created. The first circle assertion expects the map to start centred
        // on LON.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        locationManager().setLastKnownLocation(LocationManager.GPS_PROVIDER, location(LON, LAT));
        controller = Robolectric.buildActivity(ControlActivity.class).setup();
        activity = controller.get();
    }

    /** Ends the screen's sending threads, which would write to the next test's link. */
    @After
    public void close() {
        controller.pause().stop().destroy();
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
        // Under Robolectric, SystemClock follows the main looper's virtual time, so each fix is
        // stamped with the moment it is made, including after idleFor.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    /** A new fix, a second after the last one (updates come once a second at most). */
    private void phoneAt(double lon, double lat) {
        // The looper is advanced a full second first so that this fix falls outside the
        // once-a-second spacing. The idle() that follows delivers the fix and runs whatever the
        // screen posts in response.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        locationManager().simulateLocation(location(lon, lat));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Runs the work the click posted to the main looper, so the caller's assertions see its
        // effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private CustomMapView mapLayout() {
        return activity.findViewById(R.id.map_layout);
    }

    private MapView mapView() {
        // The map view is the layout's first child. map() reads the GoogleMap from it, and that
        // map's markers, circles and polylines lists are what the assertions inspect.
        return (MapView) mapLayout().getChildAt(0);
    }

    private GoogleMap map() {
        return mapView().getMap();
    }

    /** A tap dx, dy pixels from the map's centre, which is the phone's location. */
    private void tap(float dx, float dy) {
        MapView mapView = mapView();
        // The offsets are turned into absolute view coordinates; for example, tap(0, 180) lands
        // 180 px straight below the centre.
        float x = mapView.getWidth() / 2f + dx, y = mapView.getHeight() / 2f + dy;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point and the same time make a tap with no movement.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        }
    }

    /**
     * Skips markers that have no icon and returns the first marker whose icon resource equals
     * icon. Returns null when none matches.
     */
    private Marker marker(int icon) {
        for (Marker marker : map().markers) {
            if (marker.getIcon() != null && marker.getIcon().resourceId == icon) {
                return marker;
            }
        }
        return null;
    }

    /** Runs the main looper until a marker with that icon is on the map (or gone). */
    private void waitFor(final int icon, final boolean present) throws Exception {
        // The check compares presence with the wanted state, so the same helper can wait for a
        // marker to appear or to vanish.
        assertTrue(TestSupport.idleUntil(8000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return (marker(icon) != null) == present;
            }
        }));
    }

    /**
     * Starts the drone; waits for its device info and for the screen's settings to be
     * acknowledged (else their thread writes on into the next test).
     */
    private void startDrone() throws Exception {
        drone = TestSupport.startDrone();
        // A one-element array lets the anonymous Callable record when the drone first reported its
        // settings.
        final long[] settingsAt = {0};
        assertTrue(TestSupport.idleUntil(8000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                long now = System.currentTimeMillis();
                if (settingsAt[0] == 0 && drone.getSettings() != null) {
                    settingsAt[0] = now;
                }
                // Readiness needs the circle flag on, the 5G link reported, and more than 300 ms
                // of real time since the settings were first seen. For example, settings first
                // seen at time t give true only on checks made after t + 300.
                return CustomMapView.showCircle && PlayInfo.is5G() && settingsAt[0] != 0 && now > settingsAt[0] + 300;
            }
        }));
    }

    /** A tap on the button, then the slide dialog slid to the end. */
    private void slideAfterClick(int id) {
        click(id);
        // The confirm dialog that the click opened is slid all the way (1f) to its end.
        UnLookDialogTest.slide(ShadowDialog.getLatestDialog(), 1f, true);
    }

    @Test
    public void mapCircleFromDistanceSetting_zoom_type_planeAndHomeMarkers() throws Exception {
        startDrone();
        // Every device datagram resets the radius; with the drone gone only the setting counts.
        drone.stop();
        // Idling drains whatever the stopped drone had already queued before the distance setting
        // is changed.
        shadowOf(Looper.getMainLooper()).idle();
        SettingSPUtils settings = new SettingSPUtils(activity);
        settings.setDistance(40);
        click(R.id.map_show_btn);
        // The map button toggles the layout: it is visible after this click and gone after the
        // next.
        assertEquals(View.VISIBLE, mapLayout().getVisibility());
        // The test expects a distance setting of 40 to give an 80 m circle, and later a setting of
        // 200 to give 300 m.
        assertEquals(80, map().circles.get(0).getRadius(), 0);
        assertEquals(LON, map().circles.get(0).getCenter().longitude, 1e-9);
        click(R.id.map_show_btn);
        assertEquals(View.GONE, mapLayout().getVisibility());
        settings.setDistance(200);
        click(R.id.map_show_btn);
        // A phone fix moved 0.0001° east must carry the circle's centre with it, while the radius
        // follows the new setting.
        phoneAt(LON + 0.0001, LAT);
        assertEquals(300, map().circles.get(0).getRadius(), 0);
        assertEquals(LON + 0.0001, map().circles.get(0).getCenter().longitude, 1e-9);

        click(R.id.map_zoom_btn);
        // Idling 600 ms lets the zoom finish before the full-width layout and the small-map icon
        // are checked.
        shadowOf(Looper.getMainLooper()).idleFor(600, TimeUnit.MILLISECONDS);
        assertEquals(activity.findViewById(android.R.id.content).getWidth(), mapLayout().getLayoutParams().width);
        assertEquals(R.drawable.ic_map_small,
                shadowOf(((ImageView) activity.findViewById(R.id.map_zoom_btn)).getDrawable()).getCreatedFromResId());
        // The type button alternates between satellite and normal.
        click(R.id.map_type_btn);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map().getMapType());
        click(R.id.map_type_btn);
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map().getMapType());

        // A fresh drone is started because the first one was stopped. Its position reports place
        // the plane marker on LAT.
        drone = TestSupport.startDrone();
        waitFor(PLANE, true);
        assertEquals(LAT, marker(PLANE).getPosition().latitude, 1e-5);
        // One fly-info frame turns the plane marker to its own heading (123, big-endian).
        ByteBuffer info = ByteBuffer.allocate(22).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        // Offsets 9 and 13 carry longitude and latitude scaled by 1e7 in little-endian order, and
        // offset 19 carries the heading. The rest of the 22 bytes stays zero.
        info.putInt(9, (int) (LON * 1e7)).putInt(13, (int) (LAT * 1e7)).put(19, (byte) 123);
        ControlActionsTest.feed(AnalysisUtils.CMD_FLY_INFO, info.array());
        // The marker's rotation is the heading taken against the camera bearing; with a bearing of
        // 0 it is 360 - 0 - 123 = 237.
        assertEquals(360 - map().getCameraPosition().bearing - 123, marker(PLANE).getRotation(), 0.01);
        // Sliding the take-off dialog to its end makes a home marker appear on the phone's
        // longitude.
        slideAfterClick(R.id.to_fly_btn);
        waitFor(HOME, true);
        assertEquals(LON, marker(HOME).getPosition().longitude, 1e-5);
        // The take-off flag is held for 1 s; still on after landing, it would take off again.
        shadowOf(Looper.getMainLooper()).idleFor(1500, TimeUnit.MILLISECONDS);
        slideAfterClick(R.id.to_land_btn);
        // Landing removes the home marker again.
        waitFor(HOME, false);
    }

    @Test
    public void waypointsAreSetSentAndFlown() throws Exception {
        startDrone();
        click(R.id.map_show_btn);
        // The list is read once and kept. Later size and emptiness checks see the layout's changes
        // through this same list object.
        final List<LngLat> waypoints = mapLayout().getAllLngLat();
        // The first tap at the centre adds a waypoint. A second tap on the same point and a tap
        // 180 px below add nothing, so the list holds one.
        tap(0, 0);
        tap(0, 0);
        tap(0, 180);
        assertEquals(1, waypoints.size());
        // Sixteen taps on a grid a few pixels around the centre: i = 1 gives (-2, -6), i = 4 gives
        // (-6, -3) and i = 16 gives (-6, 6). None of them repeats (0, 0).
        for (int i = 1; i <= 16; i++) {
            tap(i % 4 * 4 - 6, i / 4 * 3 - 6);
        }
        // Seventeen distinct points have now been tapped, yet 16 markers and the limit alert are
        // expected, so one of the points is refused.
        assertEquals(activity.getString(com.ws.maplibrary.R.string.marker_mix_alert), ShadowToast.getTextOfLatestToast());
        assertEquals(16, map().markers.size());
        // Markers carry the start icon first, middle icons after it and the end icon last, and the
        // polyline joins all 16 points.
        assertEquals(com.ws.maplibrary.R.drawable.icon_gcoding_start, map().markers.get(0).getIcon().resourceId);
        assertEquals(com.ws.maplibrary.R.drawable.icon_gcoding2, map().markers.get(1).getIcon().resourceId);
        assertEquals(END, map().markers.get(15).getIcon().resourceId);
        assertEquals(16, map().polylines.get(0).getPoints().size());
        // Deleting a single marker removes the last one, and the new last marker takes the end
        // icon.
        click(R.id.delete_single_marker_btn);
        assertEquals(15, map().markers.size());
        assertEquals(END, map().markers.get(14).getIcon().resourceId);

        // A waypoint status freezes the markers until the next status or the timeout.
        MyApplication.getInstance().onTcpReceiveData(new byte[]{0x5A, 0x5F, 2, AnalysisUtils.CMD_WAYPOINT_STATE, 1, 0x16});
        // Clearing during the freeze leaves all 15 points in place. After 10 s of looper time, the
        // same button empties the list and removes the polyline.
        click(R.id.delete_marker_btn);
        assertEquals(15, waypoints.size());
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
        click(R.id.delete_marker_btn);
        assertTrue(waypoints.isEmpty() && map().polylines.isEmpty());

        // Two fresh waypoints, 4 px right and 3 px down from each other. The first and last are
        // kept so they can be compared with the bytes sent.
        tap(0, 0);
        tap(4, 3);
        LngLat first = waypoints.get(0), last = waypoints.get(1);
        slideAfterClick(R.id.marker_send_btn);
        // The end marker vanishes once the flight is over. Both toasts are checked, and "flight
        // complete" must be the most recent one.
        waitFor(END, false);
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.begin_flying)));
        assertEquals(activity.getString(R.string.flight_complete), ShadowToast.getTextOfLatestToast());
        // ByteBuffer.wrap reads big-endian. Each point is therefore expected as longitude then
        // latitude, each multiplied by 1e7 and truncated, 8 bytes per point, which puts the second
        // point's latitude at offset 12.
        ByteBuffer sent = ByteBuffer.wrap(drone.getPayloads(AnalysisUtils.CMD_WAYPOINTS).get(0));
        assertEquals(128, sent.capacity());
        assertEquals((int) (first.getLongitude() * 10000000), sent.getInt(0));
        assertEquals((int) (first.getLatitude() * 10000000), sent.getInt(4));
        assertEquals((int) (last.getLatitude() * 10000000), sent.getInt(12));
        // The int after the two points is 0, and the payload is always 128 bytes long.
        assertEquals(0, sent.getInt(16));
        // The plane marker ends up on the last waypoint's latitude.
        assertEquals(last.getLatitude(), marker(PLANE).getPosition().latitude, 1e-5);
    }

    /** A waypoint lies within CIRCLE_RADIUS metres of the phone, on the sphere (east scales by cos(latitude)). */
    @Test
    public void waypointOnlyWithinCircleRadiusOfThePhone() throws Exception {
        startDrone();
        drone.stop();
        shadowOf(Looper.getMainLooper()).idle();
        // On a 6371 km sphere one degree is about 111195 m. So 0.00094° × 111195 ≈ 104.5 m north,
        // and 0.00127° × 111195 × cos 48.1351° ≈ 94.2 m east. The test expects a setting of 50 to
        // admit the second distance and refuse the first.
        new SettingSPUtils(activity).setDistance(50);
        click(R.id.map_show_btn);
        phoneAt(LON, LAT + 0.00094);  // the map's centre is now 104.5 m south of the phone
        tap(0, 0);
        // The centre tap lies too far from the phone, so no waypoint is created.
        assertTrue(mapLayout().getAllLngLat().isEmpty());
        phoneAt(LON + 0.00127, LAT);  // and 94.2 m west of it
        tap(0, 0);
        // The accepted waypoint sits at LON, because the map centre stayed on the first fix while
        // the phone moved east of it.
        assertEquals(LON, mapLayout().getAllLngLat().get(0).getLongitude(), 1e-9);
    }

    @Test
    public void threeQuickTapsOnGpsIconOpenPlaneFinder() throws Exception {
        startDrone();
        click(R.id.gps_status_iv);
        click(R.id.gps_status_iv);
        // getNextStartedActivity removes what it returns. The check after the third tap therefore
        // sees only a screen started by that tap, and two taps start nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        click(R.id.gps_status_iv);
        assertEquals(SeekPlaneActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
