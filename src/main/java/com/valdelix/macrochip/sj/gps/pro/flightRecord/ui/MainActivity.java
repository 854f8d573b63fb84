/*
 * Full-screen list of stored flight records that also shows live GPS status and aircraft and
 * remote-control battery levels. onCreate registers the activity as the application's analysis
 * listener, so frames that MyApplication parses from TCP arrive in data(), where the notify type
 * selects which indicator to update. The record list comes from FlightDao once, and the activity
 * and its adapter share that same list, so deleting an entry from the database and the list and
 * then notifying the adapter is enough to refresh the screen. Each battery ImageView keeps its
 * last level in its tag, and the next reading is passed to ElectricityUtils together with that
 * level.
 */
package com.valdelix.macrochip.sj.gps.pro.flightRecord.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valdelix.baselibrary.listeners.AnalysisListener;
import com.valdelix.macrochip.sj.gps.pro.R;
import com.valdelix.macrochip.sj.gps.pro.app.MyApplication;
import com.valdelix.macrochip.sj.gps.pro.flightRecord.dao.FlightDao;
import com.valdelix.macrochip.sj.gps.pro.flightRecord.model.FlightBean;
import com.valdelix.macrochip.sj.gps.pro.utils.ElectricityUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MainActivity extends Activity implements AnalysisListener {

    /**
     * data() compares against this value to detect a GPS status frame.
     */
    public static final int NOTIFY_TYPE_UPDATE_FLY_INFO_GPS_STATUS = 2023;

    /**
     * Indexed directly by the GPS status byte, so only values 0 to 3 have an image.
     */
    private static final int[] GPS_STATUS_RES = new int[]{R.drawable.ic_gps_0, R.drawable.ic_gps_2, R.drawable.ic_gps_4, R.drawable.ic_gps_5};


    private ImageView backIv;
    private ListView contentLv;
    private FlightDao flightDao;
    private List<FlightBean> data;
    private MyAdapter myAdapter;
    private TextView gpsAlertTv;
    private ImageView gpsStatusIv;
    private ImageView planeVIv, controlVIv;
    private TextView planeVTx, controlVTx;

    /**
     * The plane level returned by ElectricityUtils.newPlane selects entry level minus one; for
     * example, level 4 shows ic_plane_v_3.
     */
    private int[] PLANE_V_RES = new int[]{R.drawable.ic_plane_v_0, R.drawable.ic_plane_v_1, R.drawable.ic_plane_v_2, R.drawable.ic_plane_v_3, R.drawable.ic_plane_v_4, R.drawable.ic_plane_v_5};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_flight_main);
        // Without this registration, data() would receive no frames from the TCP handler.
        MyApplication.getInstance().setAnalysisListener(this);
        flightDao = new FlightDao(this);
        initView();
        initListener();
    }


    private void initView() {
        backIv = findViewById(R.id.back_tv);
        contentLv = findViewById(R.id.content_lv);
        gpsAlertTv = findViewById(R.id.gps_alert_tv);
        gpsStatusIv = findViewById(R.id.gps_status_iv);
        planeVIv = findViewById(R.id.plane_v_iv);
        planeVTx = findViewById(R.id.plane_v_tx);
        controlVIv = findViewById(R.id.remote_control_v_iv);
        controlVTx = findViewById(R.id.control_v_tx);
        // Seeding both tags with 6 gives the first battery reading a previous level to compare
        // against, and it starts at the top level.
        planeVIv.setTag(6);
        controlVIv.setTag(6);
        // This list object is passed to the adapter as is, so removing from it changes what the
        // adapter shows.
        data = flightDao.getAll();
        myAdapter = new MyAdapter(MainActivity.this, data);
        contentLv.setAdapter(myAdapter);
    }

    private void initListener() {

        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Tapping a row opens a dialog with a single delete option.
        contentLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                String deleteStr = getString(R.string.text_delete);
                builder.setItems(new String[]{deleteStr}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The position is captured when the row is tapped and used to find the
                        // bean when the option is chosen.
                        FlightBean bean = data.get(position);
                        if (bean != null) {
                            // The record is removed from storage first, then from the shared list,
                            // and then the adapter redraws.
                            flightDao.delete(bean);
                            data.remove(bean);
                            myAdapter.notifyDataSetChanged();
                        }
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.setCancelable(true);
                alertDialog.setCanceledOnTouchOutside(true);
                alertDialog.show();
            }
        });
    }


    @Override
    public void data(int notifyType, byte[] bytes) {

        // Notify types that no case matches are ignored.
        switch (notifyType) {
            case NOTIFY_TYPE_UPDATE_FLY_INFO_GPS_STATUS:
                // The byte is signed, so values of 0x80 and above read as negative.
                byte gpsStatus = bytes[0];

                // Both branches show the same text and differ only in colour: white when the
                // status is 1 or more, blue otherwise.
                if (gpsStatus >= 1) {
                    gpsAlertTv.setTextColor(Color.WHITE);
                    gpsAlertTv.setText(getString(R.string.text_gps_connect));
                } else {
                    gpsAlertTv.setTextColor(Color.parseColor("#005da7"));
                    gpsAlertTv.setText(getString(R.string.text_gps_connect));
                }
                // The range check keeps a status such as 4 or -1 from indexing past the array; for
                // those values the previous image stays.
                if (gpsStatus >= 0 && gpsStatus < GPS_STATUS_RES.length) {
                    gpsStatusIv.setBackgroundResource(GPS_STATUS_RES[gpsStatus]);
                }

                break;
            case 215: {
                float planeV = ElectricityUtils.toFloat(bytes[0]);
                // The null check covers a tag that was cleared, so the cast below cannot fail on
                // null.
                if (planeVIv.getTag() == null) planeVIv.setTag(6);
                int lastPlaneLevel = (int) planeVIv.getTag();
                planeVTx.setText(ElectricityUtils.planePercent(planeV) + "%");
                // Percent thresholds: below 20 shows red, below 40 shows yellow, otherwise white;
                // for example, 35% is yellow.
                if (ElectricityUtils.planePercent(planeV) < 20) {
                    planeVTx.setTextColor(Color.RED);
                } else if (ElectricityUtils.planePercent(planeV) < 40) {
                    planeVTx.setTextColor(Color.parseColor("#f8c822"));
                } else {
                    planeVTx.setTextColor(Color.WHITE);
                }
                // newPlane combines the new voltage with the previous level. Results 1 and 3 to 6
                // update both the image and the tag, and any other result leaves both unchanged.
                switch (ElectricityUtils.newPlane(planeV, lastPlaneLevel)) {
                    case 1:
                        planeVIv.setImageResource(PLANE_V_RES[0]);
                        planeVIv.setTag(1);
                        break;
                    case 3:
                        planeVIv.setImageResource(PLANE_V_RES[2]);
                        planeVIv.setTag(3);
                        break;
                    case 4:
                        planeVIv.setImageResource(PLANE_V_RES[3]);
                        planeVIv.setTag(4);
                        break;
                    case 5:
                        planeVIv.setImageResource(PLANE_V_RES[4]);
                        planeVIv.setTag(5);
                        break;
                    case 6:
                        planeVIv.setImageResource(PLANE_V_RES[5]);
                        planeVIv.setTag(6);
                        break;
                }
            }
            break;
            case 216: {
                float controlV = ElectricityUtils.toFloat(bytes[0]);
                // A zero reading is skipped completely, so the last percentage and image stay on
                // screen.
                if (controlV != 0) {
                    if (controlVIv.getTag() == null) controlVIv.setTag(6);
                    int lastControlLevel = (int) controlVIv.getTag();
                    controlVTx.setText(ElectricityUtils.controlPercent(controlV) + "%");

                    if (ElectricityUtils.controlPercent(controlV) < 20) {
                        controlVTx.setTextColor(Color.RED);
                    } else if (ElectricityUtils.controlPercent(controlV) < 40) {
                        controlVTx.setTextColor(Color.parseColor("#f8c822"));
                    } else {
                        controlVTx.setTextColor(Color.WHITE);
                    }
                    // Levels 1 to 6 map to ic_remote_control_0 to ic_remote_control_5.
                    switch (ElectricityUtils.control(controlV, lastControlLevel)) {
                        case 1:
                            controlVIv.setImageResource(R.drawable.ic_remote_control_0);
                            break;
                        case 2:
                            controlVIv.setImageResource(R.drawable.ic_remote_control_1);
                            break;
                        case 3:
                            controlVIv.setImageResource(R.drawable.ic_remote_control_2);
                            break;
                        case 4:
                            controlVIv.setImageResource(R.drawable.ic_remote_control_3);
                            break;
                        case 5:
                            controlVIv.setImageResource(R.drawable.ic_remote_control_4);
                            break;
                        case 6:
                            controlVIv.setImageResource(R.drawable.ic_remote_control_5);
                            break;
                    }
                    // The tag comes from a second call with the same arguments. Unlike the plane
                    // case, it is stored even when the result matches no case above.
                    controlVIv.setTag(ElectricityUtils.control(controlV, lastControlLevel));
                }
            }
            break;
        }
    }


    /**
     * Binds each FlightBean to a row and reuses recycled rows through a ViewHolder stored in the
     * row's tag.
     */
    private class MyAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private List<FlightBean> data;


        public MyAdapter(Context context, List<FlightBean> data) {
            this.data = data;
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so no caller can tell rows apart by id.
            return 0;
        }

        private String dateTransition(long time) {
            // Builds a new formatter on each call and renders two lines, year/month/day over
            // hour:minute, in the default time zone.
            return new SimpleDateFormat("yyyy/MM/dd\nHH:mm").format(new Date(time));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Only a new row is inflated and searched for its views; a recycled row gets its
            // holder back from the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.item_flight, null);
                holder.dateTv = convertView.findViewById(R.id.date_tv);
                holder.distanceTv = convertView.findViewById(R.id.distance_tv);
                holder.speedTv = convertView.findViewById(R.id.speed_tv);
                holder.altitudeTv = convertView.findViewById(R.id.altitude_tv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            FlightBean bean = data.get(position);
            holder.dateTv.setText(dateTransition(bean.getDate()));
            // Distance and altitude are shown with "m" and speed with "m/s", whatever their
            // values.
            holder.distanceTv.setText(bean.getDistance() + "m");
            holder.speedTv.setText(bean.getSpeed() + "m/s");
            holder.altitudeTv.setText(bean.getAltitude() + "m");
            return convertView;
        }

    }

    /**
     * Caches the four TextViews of a row so findViewById runs once per inflated row.
     */
    private final class ViewHolder {
        private TextView dateTv;
        private TextView distanceTv;
        private TextView speedTv;
        private TextView altitudeTv;
    }
}
