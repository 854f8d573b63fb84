package com.ws.maplibrary;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.google.android.gms.maps.MapView;
import com.ws.maplibrary.model.LngLat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CustomMapViewTest {

    /** A fix a second after the last one (updates come once a second at most). */
    private static void phoneAt(double lon, double lat) {
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLongitude(lon);
        location.setLatitude(lat);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The camera centred on the first fix, so a tap in the middle is always (10, 60). */
    private static void tapCentre(MapView mapView) {
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, action, mapView.getWidth() / 2f, mapView.getHeight() / 2f, 0));
        }
    }

    /** Within CIRCLE_RADIUS metres of the phone, on the sphere: at latitude 60 a degree east is half a degree north. */
    @Test
    public void waypointOnlyWithinCircleRadiusOfThePhone() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        phoneAt(10, 60);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final CustomMapView view = new CustomMapView(activity);
        activity.setContentView(view);
        CustomMapView.showCircle = true;
        CustomMapView.CIRCLE_RADIUS = 100;
        view.init(activity);
        view.setOnMapClickListener(new CustomMapView.OnMapClickListener() {
            @Override
            public void onMapClick(LngLat lngLat) {
                view.addMarker(lngLat);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        MapView mapView = (MapView) view.getChildAt(0);

        phoneAt(10, 60.00094);  // 104.5 m north of the tap
        tapCentre(mapView);
        assertEquals(0, view.getAllLngLat().size());
        phoneAt(10.0017, 60);   // 94.5 m east of it
        tapCentre(mapView);
        assertEquals(1, view.getAllLngLat().size());
        assertEquals(60, mapView.getMap().markers.get(0).getPosition().latitude, 1e-9);
    }
}
