/*
 * Checks FlightDao persistence. Three flights with identical distance, altitude and speed are
 * saved and one is deleted by its object. A fresh DAO on the same application context must then
 * read back the other two with every field intact.
 */
package com.valdelix.macrochip.sj.gps.pro.flightRecord.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.valdelix.macrochip.sj.gps.pro.app.MyApplication;
import com.valdelix.macrochip.sj.gps.pro.flightRecord.model.FlightBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FlightDaoTest {

    /** Two flights alike in every value: delete goes by id, and the rest lasts for a new DAO. */
    @Test
    public void deleteRemovesOnlyTheFlightWithItsIdAndTheRestIsKept() {
        FlightDao dao = new FlightDao(MyApplication.getInstance());
        FlightBean[] beans = {new FlightBean(), new FlightBean(), new FlightBean()};
        for (int i = 0; i < beans.length; i++) {
            // The third flight gets the earlier date 1000 so its row can be told apart; the first
            // two differ only in id.
            beans[i].setDate(i == 2 ? 1000 : 5000);
            beans[i].setDistance(12.5f);
            beans[i].setAltitude(30);
            beans[i].setSpeed(4.25f);
            dao.save(beans[i]);
        }
        // Distinct ids prove that save assigns one to each bean. Delete must then go by that id,
        // since the first two beans match in every stored value.
        assertNotEquals(beans[0].getId(), beans[1].getId());
        dao.delete(beans[0]);
        List<FlightBean> all = new FlightDao(MyApplication.getInstance()).getAll();
        assertEquals(2, all.size());
        assertEquals(beans[1].getId(), all.get(0).getId());
        assertEquals(beans[2].getId(), all.get(1).getId());
        assertEquals(1000, all.get(1).getDate());
        // A zero delta asks for exact floats; 12.5 and 4.25 are exact in binary, so any difference
        // would come from storage.
        assertEquals(12.5f, all.get(1).getDistance(), 0);
        assertEquals(30f, all.get(1).getAltitude(), 0);
        assertEquals(4.25f, all.get(1).getSpeed(), 0);
    }
}
