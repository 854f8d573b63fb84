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
import com.valdelix.macrochip.sj.gps.pro.app.MyApplication;
import com.valdelix.macrochip.sj.gps.pro.utils.SettingSPUtils;
import com.ws.maplibrary.CustomMapView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MapJobsTest {

    private static final double LON = 113.9, LAT = 22.5;
    private ControlActivity activity;

    @Before
    public void phoneWithLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLongitude(LON);
        here.setLatitude(LAT);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        activity = Robolectric.buildActivity(ControlActivity.class).setup().get();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Shows the map, with its circle as the device's firmware report allows. */
    private GoogleMap showMap() {
        PlayInfo.firmwareVer = "1.0";
        MyApplication.getInstance().onUdpReceiveData(new byte[0]);
        click(R.id.map_show_btn);
        return mapView().getMap();
    }

    private MapView mapView() {
        return (MapView) ((CustomMapView) activity.findViewById(R.id.map_layout)).getChildAt(0);
    }

    /** A tap dx, dy pixels from the map's centre, which is the phone's location. */
    private void tap(float dx, float dy) {
        MapView mapView = mapView();
        float x = mapView.getWidth() / 2f + dx, y = mapView.getHeight() / 2f + dy;
        long now = SystemClock.uptimeMillis();
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void J32_mapShowsWithCircleZoomsAndSwitchesType() {
        new SettingSPUtils(activity).setDistance(80);
        View mapLayout = activity.findViewById(R.id.map_layout);
        GoogleMap map = showMap();
        assertEquals(View.VISIBLE, mapLayout.getVisibility());
        assertEquals(100, map.circles.get(0).getRadius(), 0);
        assertEquals(LON, map.circles.get(0).getCenter().longitude, 1e-9);

        click(R.id.map_zoom_btn);
        shadowOf(Looper.getMainLooper()).idleFor(600, TimeUnit.MILLISECONDS);
        View content = activity.findViewById(android.R.id.content);
        assertEquals(content.getWidth(), mapLayout.getLayoutParams().width);
        assertEquals(R.drawable.ic_map_small, shadowOf(((ImageView) activity.findViewById(R.id.map_zoom_btn)).getDrawable()).getCreatedFromResId());

        click(R.id.map_type_btn);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
        click(R.id.map_type_btn);
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());

        click(R.id.map_show_btn);
        assertEquals(View.GONE, mapLayout.getVisibility());
    }

    @Test
    public void J33_tapsAddNumberedWaypointsUpToSixteen_deleteLastAndAll() {
        GoogleMap map = showMap();
        tap(0, 0);
        tap(0, 0);
        tap(200, 0);
        assertEquals(1, map.markers.size());
        for (int i = 1; i <= 16; i++) {
            tap(i % 4 * 6 - 9, i / 4 * 6 - 12);
        }
        assertEquals(activity.getString(com.ws.maplibrary.R.string.marker_mix_alert), ShadowToast.getTextOfLatestToast());
        assertEquals(16, map.markers.size());
        assertEquals(com.ws.maplibrary.R.drawable.icon_gcoding_start, map.markers.get(0).getIcon().resourceId);
        assertEquals(com.ws.maplibrary.R.drawable.icon_gcoding2, map.markers.get(1).getIcon().resourceId);
        assertEquals(com.ws.maplibrary.R.drawable.icon_gcoding_end, map.markers.get(15).getIcon().resourceId);
        assertEquals(16, map.polylines.get(0).getPoints().size());

        click(R.id.delete_single_marker_btn);
        assertEquals(15, map.markers.size());
        assertEquals(com.ws.maplibrary.R.drawable.icon_gcoding_end, map.markers.get(14).getIcon().resourceId);
        assertEquals(15, map.polylines.get(0).getPoints().size());

        click(R.id.delete_marker_btn);
        assertTrue(map.markers.isEmpty() && map.polylines.isEmpty());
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
