/*
 * Checks how SharedPreferencesUtils stores the plane's last location in five rotating slots. Each
 * saved position overwrites the current slot until nextPlaneIndex moves on.
 */
package com.valdelix.macrochip.sj.gps.pro.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ws.maplibrary.model.LngLat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SharedPreferencesUtilsTest {

    /** The current slot keeps the last position of a flight; the sixth flight reuses the first slot. */
    @Test
    public void slotsAreOverwrittenAndCycleThroughFive() throws Exception {
        SharedPreferencesUtils utils = new SharedPreferencesUtils(RuntimeEnvironment.getApplication());
        for (int flight = 0; flight < 6; flight++) {
            utils.savePlaneLastLocation(100 + flight, 20);
            utils.savePlaneLastLocation(100 + flight, 20 + flight);
            utils.nextPlaneIndex();
            // The pause gives every slot a distinct save time for the time comparison below.
            Thread.sleep(2);
        }
        List<LngLat> all = utils.getAllLocation();
        assertEquals(5, all.size());
        // Slot 0 was written by flight 0 and then overwritten by flight 5, so it holds 105 and 25;
        // slot 1 still has flight 1's final save, 101 and 21.
        assertEquals(105, all.get(0).getLongitude(), 0);
        assertEquals(25, all.get(0).getLatitude(), 0);
        assertEquals(101, all.get(1).getLongitude(), 0);
        assertEquals(21, all.get(1).getLatitude(), 0);
        assertTrue(all.get(0).getTime() > all.get(4).getTime());
        // remove throws if getAllLocation returns a list that cannot be changed.
        all.remove(0);
    }
}
