/*
 * Drives the flight record screen through Robolectric. Flights saved with FlightDao must show in
 * the list newest first. A tap offers a delete dialog whose first item removes the flight from
 * both the list and the database. The activity must also be the application's analysis listener,
 * so that GPS and battery data change its indicators as they arrive.
 */
package com.valdelix.macrochip.sj.gps.pro.flightRecord.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.listeners.AnalysisListener;
import com.valdelix.macrochip.sj.gps.pro.R;
import com.valdelix.macrochip.sj.gps.pro.app.MyApplication;
import com.valdelix.macrochip.sj.gps.pro.flightRecord.dao.FlightDao;
import com.valdelix.macrochip.sj.gps.pro.flightRecord.model.FlightBean;
import com.valdelix.macrochip.sj.gps.pro.utils.ElectricityUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Speed and altitude are derived from the distance as a tenth and a half of it, so a flight of
     * 80 shows 8.0 m/s and 40.0 m.
     */
    private static void save(FlightDao dao, long date, float distance) {
        FlightBean bean = new FlightBean();
        bean.setDate(date);
        bean.setDistance(distance);
        bean.setSpeed(distance / 10);
        bean.setAltitude(distance / 2);
        dao.save(bean);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void flightsListedNewestFirstTapDeletesWithLiveIndicators() throws Exception {
        FlightDao dao = new FlightDao(MyApplication.getInstance());
        save(dao, 1500000000000L, 120);
        save(dao, 1600000000000L, 80);
        // The flight dated 1600000000000 is newer than the one at 1500000000000, so it must be row
        // 0 even though it was saved second.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling the main looper lets any work the activity posted run before the rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(R.id.content_lv);
        View first = list.getChildAt(0);
        // The expected date is formatted here in the default time zone, so the check holds
        // wherever the test runs.
        assertEquals(new SimpleDateFormat("yyyy/MM/dd\nHH:mm").format(1600000000000L), text(first, R.id.date_tv));
        assertEquals("80.0m", text(first, R.id.distance_tv));
        assertEquals("8.0m/s", text(first, R.id.speed_tv));
        assertEquals("40.0m", text(first, R.id.altitude_tv));
        assertEquals("120.0m", text(list.getChildAt(1), R.id.distance_tv));

        list.performItemClick(first, 0, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.text_delete), dialog.getListView().getAdapter().getItem(0));
        shadowOf(dialog).clickOnItem(0);
        // The delete is checked after idling and again against a fresh getAll, so both the adapter
        // and the stored rows must have lost the 80 m flight.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getCount());
        assertEquals(1, dao.getAll().size());
        assertEquals(120f, dao.getAll().get(0).getDistance(), 0);

        // analysisListener is private in BaseApplication, so reflection reads it to prove that the
        // activity registered itself.
        Field field = BaseApplication.class.getDeclaredField("analysisListener");
        field.setAccessible(true);
        AnalysisListener listener = (AnalysisListener) field.get(MyApplication.getInstance());
        assertSame(activity, listener);
        // Type 2023 with value 2 must switch the GPS icon to ic_gps_4. Type 215 with 75 must print
        // the plane battery percent that ElectricityUtils computes from that raw byte.
        listener.data(2023, new byte[]{2});
        ImageView gps = activity.findViewById(R.id.gps_status_iv);
        assertEquals(R.drawable.ic_gps_4, shadowOf(gps.getBackground()).getCreatedFromResId());
        listener.data(215, new byte[]{75});
        assertEquals(ElectricityUtils.planePercent(ElectricityUtils.toFloat((byte) 75)) + "%",
                ((TextView) activity.findViewById(R.id.plane_v_tx)).getText().toString());
    }
}
