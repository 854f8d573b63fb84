/*
 * Robolectric tests for SeekPlaneActivity, which shows saved plane positions on a map. One test
 * saves three positions through SharedPreferencesUtils, opens the activity and reads the markers
 * straight from the GoogleMap inside the CustomMapView. It expects the newest position first, the
 * older ones after a long press of back, and a map type that toggles. The other test expects a
 * toast and no markers when nothing is saved.
 */
package com.valdelix.macrochip.sj.gps.pro.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import com.valdelix.macrochip.sj.gps.pro.R;
import com.valdelix.macrochip.sj.gps.pro.utils.SharedPreferencesUtils;
import com.ws.maplibrary.CustomMapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SeekPlaneActivityTest {

    private static GoogleMap map(SeekPlaneActivity activity) {
        // The MapView is expected as the CustomMapView's first child, and its map exposes a
        // markers list the tests read directly.
        return ((MapView) ((CustomMapView) activity.findViewById(R.id.custom_mv)).getChildAt(0)).getMap();
    }

    @Test
    public void newestPositionThenOlderOnLongPressOfBack_mapTypeToggles() throws Exception {
        SharedPreferencesUtils positions = new SharedPreferencesUtils(RuntimeEnvironment.getApplication());
        for (int flight = 1; flight <= 3; flight++) {
            // The longitudes come out as 113.1, 113.2 and 113.3 at latitude 22.5; nextPlaneIndex
            // after each save gives each flight its own slot, and the sleep keeps the saves at
            // least 2 ms apart.
            positions.savePlaneLastLocation(113 + flight / 10.0, 22.5);
            positions.nextPlaneIndex();
            Thread.sleep(2);
        }
        SeekPlaneActivity activity = Robolectric.buildActivity(SeekPlaneActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        GoogleMap map = map(activity);
        // On opening, only the newest position, 113.3, is shown.
        assertEquals(1, map.markers.size());
        Marker newest = map.markers.get(0);
        assertEquals(113.3, newest.getPosition().longitude, 1e-9);
        assertEquals(com.ws.maplibrary.R.drawable.img_plane_location, newest.getIcon().resourceId);

        // A long press of back adds the two older positions: marker 1 is 113.1 with the location1
        // icon, and marker 2 has the location2 icon.
        activity.findViewById(R.id.back_btn).performLongClick();
        assertEquals(3, map.markers.size());
        assertEquals(113.1, map.markers.get(1).getPosition().longitude, 1e-9);
        assertEquals(com.ws.maplibrary.R.drawable.img_plane_location1, map.markers.get(1).getIcon().resourceId);
        assertEquals(com.ws.maplibrary.R.drawable.img_plane_location2, map.markers.get(2).getIcon().resourceId);

        // Each press of the map type button switches between normal and satellite.
        activity.findViewById(R.id.map_type_btn).performClick();
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
        activity.findViewById(R.id.map_type_btn).performClick();
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());
    }

    @Test
    public void noSavedPositionShowsToast() {
        // Nothing has been saved in this test, so the activity is expected to report that there is
        // no plane position and to add no marker.
        SeekPlaneActivity activity = Robolectric.buildActivity(SeekPlaneActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.no_plane_position), ShadowToast.getTextOfLatestToast());
        assertEquals(0, map(activity).markers.size());
    }
}
