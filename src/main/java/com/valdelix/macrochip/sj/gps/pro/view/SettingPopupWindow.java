/*
 * Shows a full-screen popup for editing the drone's flight limits (novice mode, flight distance,
 * flight altitude and return altitude) and also displays GPS and battery indicators that callers
 * push in. The three seek bars hold each value minus ALTITUDE_MIN, so every read adds it back, and
 * the distance label always shows twice the stored distance. Save or sendSettingData starts a
 * SendSetThread that writes a 12-byte settings frame over TCP until sendSuccess() is called or
 * five tries pass. sendSuccess() then saves the values to SettingSPUtils, sets the map circle
 * radius and closes the dialogs. show() reruns initView, so reopening discards edits that were
 * never acknowledged.
 */
package com.valdelix.macrochip.sj.gps.pro.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.fh.lib.PlayInfo;
import com.valdelix.baselibrary.utils.AppUtils;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.widgets.CustomButton;
import com.valdelix.macrochip.sj.gps.pro.R;
import com.valdelix.macrochip.sj.gps.pro.app.MyApplication;
import com.valdelix.macrochip.sj.gps.pro.utils.AnalysisUtils;
import com.valdelix.macrochip.sj.gps.pro.utils.ElectricityUtils;
import com.valdelix.macrochip.sj.gps.pro.utils.SettingSPUtils;
import com.valdelix.macrochip.sj.gps.pro.utils.TransformationUtils;
import com.ws.maplibrary.CustomMapView;

/**
 * Implements the seek bar listener itself, so one pair of callbacks serves all three bars and
 * tells them apart by view ID.
 */
public class SettingPopupWindow implements SeekBar.OnSeekBarChangeListener {

    /**
     * Offset shared by all three bars, distance included: progress 0 means a value of 10, and
     * every getter and label adds it back.
     */
    private static int ALTITUDE_MIN = 10;
    public static final int NOTIFY_TYPE_UPDATE_FLY_INFO_GPS_STATUS = 2023;
    private CustomButton backBtn;
    private Switch noviceSwitch;
    private SeekBar distanceSb;
    private TextView distanceTv;
    private SeekBar altitudeSb;
    private TextView altitudeTv;
    private SeekBar returnAltitudeSb;
    private TextView returnAltitudeTv;

    private Button saveBtn;
    private PopupWindow settingFlyParamPw;
    private Context context;

    private TextView flightDistanceHintTv;
    private SettingSPUtils settingSPUtils;
    private SendSetThread sendSetThread;
    /**
     * Stop signal for the send loop. The UI thread clears it before a send and sets it in
     * sendSuccess(), and SendSetThread reads it before each retry.
     */
    private boolean sendSuccess;
    private ProgressDialog saveFlyParamPd;
    /**
     * Read once at construction and sent as byte 8 of every settings frame (1 or 0).
     */
    private boolean chinese= AppUtils.isChinese();

    /**
     * Indexed directly by the GPS level in setGPSValue, so only levels 0 to 3 have an image.
     */
    private static final int[] GPS_STATUS_RES = new int[]{
            R.drawable.ic_gps_0,
            R.drawable.ic_gps_2,
            R.drawable.ic_gps_4,
            R.drawable.ic_gps_5
    };//0格，1格，2格，3格
    private ImageView gpsStatusIv;
    private TextView gpsAlertTv;

    //飞机电量
    private int[] PLANE_V_RES = new int[]{
            R.drawable.ic_plane_v_0,
            R.drawable.ic_plane_v_1,
            R.drawable.ic_plane_v_2,
            R.drawable.ic_plane_v_3,
            R.drawable.ic_plane_v_4,
            R.drawable.ic_plane_v_5
    };//空/1/2/3/4满

    /**
     * Its tag holds the last plane battery level shown and is passed back to
     * ElectricityUtils.newPlane as the previous level.
     */
    private ImageView planeVIv;

    private TextView planeVTx;

    /**
     * Its tag holds the last remote-control level and is passed to ElectricityUtils.control on the
     * next update.
     */
    private ImageView controlVIv;

    private TextView controlVTx;


    /**
     * Looks up every view before initView and initListener, because both use these fields at once.
     */
    public SettingPopupWindow(Context context) {
        this.context = context;
        settingSPUtils = new SettingSPUtils(context);
        View contentView = LayoutInflater.from(context).inflate(R.layout.view_setting_fly_param, null);

        backBtn = contentView.findViewById(R.id.back_btn);

        noviceSwitch = contentView.findViewById(R.id.novice_switch);
        distanceSb = contentView.findViewById(R.id.distance_sb);
        distanceTv = contentView.findViewById(R.id.distance_tv);
        altitudeSb = contentView.findViewById(R.id.altitude_sb);
        altitudeTv = contentView.findViewById(R.id.altitude_tv);
        returnAltitudeSb = contentView.findViewById(R.id.return_altitude_sb);
        returnAltitudeTv = contentView.findViewById(R.id.return_altitude_tv);

        saveBtn = contentView.findViewById(R.id.save_btn);

        flightDistanceHintTv = contentView.findViewById(R.id.flight_distance_hint_tv);
        gpsAlertTv = contentView.findViewById(R.id.gps_alert_tv);
        gpsStatusIv = contentView.findViewById(R.id.gps_status_iv);

        planeVIv = contentView.findViewById(R.id.plane_v_iv);//空/1/2/3/4满
        // A starting tag of 6 matches the last image in PLANE_V_RES, so the first reading is
        // compared against that level.
        planeVIv.setTag(6);
        planeVTx = contentView.findViewById(R.id.plane_v_tx);
        controlVIv = contentView.findViewById(R.id.remote_control_v_iv);
        controlVIv.setTag(6);
        controlVTx = contentView.findViewById(R.id.control_v_tx);

        initView();
        initListener();
        // The popup fills the screen, and true makes it focusable.
        settingFlyParamPw = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
    }

    /**
     * Loads saved values into the bars and labels. Bar limits depend on DRONE_TYPE: type 2 allows
     * a max progress of 590, so stored distances run 10 to 600 and the label runs 20 to 1200; type
     * 3 allows 190, and other types allow 290. The altitude bars allow 10 to 120.
     */
    private void initView() {
        if (MyApplication.DRONE_TYPE == 2) {
            distanceSb.setMax(590);
            flightDistanceHintTv.setText(R.string.flight_distance_hint3);
        } else if (MyApplication.DRONE_TYPE == 3) {
            distanceSb.setMax(190);
            flightDistanceHintTv.setText(R.string.flight_distance_hint);
        } else {
            distanceSb.setMax(290);
            flightDistanceHintTv.setText(R.string.flight_distance_hint2);
        }
        altitudeSb.setMax(120 - ALTITUDE_MIN);
        returnAltitudeSb.setMax(120 - ALTITUDE_MIN);

        noviceSwitch.setChecked(settingSPUtils.isNovice());
        // The distance is stored as-is and the bar takes it minus the offset, e.g. a stored 15
        // gives progress 5 and a label of "30".
        distanceSb.setProgress(settingSPUtils.getDistance() - ALTITUDE_MIN);
        altitudeSb.setProgress(settingSPUtils.getFlyAltitude() - ALTITUDE_MIN);
        returnAltitudeSb.setProgress(settingSPUtils.getReturnAltitude() - ALTITUDE_MIN);

        distanceTv.setText(settingSPUtils.getDistance() * 2 +"");
        altitudeTv.setText(settingSPUtils.getFlyAltitude() +"");
        returnAltitudeTv.setText(settingSPUtils.getReturnAltitude() +"");
        // This only disables the bars. When novice mode is off, the bars keep whatever enabled
        // state they already had.
        if (settingSPUtils.isNovice()) {
            distanceSb.setEnabled(false);
            altitudeSb.setEnabled(false);
            returnAltitudeSb.setEnabled(false);
        }
    }


    private void initListener() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.i("点击了");
                settingFlyParamPw.dismiss();
            }
        });
        // Checking the switch applies fixed presets and locks the bars. Unchecking asks for
        // confirmation first.
        noviceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    distanceSb.setEnabled(false);
                    altitudeSb.setEnabled(false);
                    returnAltitudeSb.setEnabled(false);
                    // Altitude is set before return altitude so the clamp in onProgressChanged
                    // sees altitude 30 when return 25 arrives and leaves it at 25. These
                    // setProgress calls also fire onProgressChanged, which writes the same labels.
                    distanceSb.setProgress(15 - ALTITUDE_MIN);
                    altitudeSb.setProgress(30 - ALTITUDE_MIN);
                    returnAltitudeSb.setProgress(25 - ALTITUDE_MIN);
                    distanceTv.setText("30");
                    altitudeTv.setText("30");
                    returnAltitudeTv.setText("25");
                } else {
                    // The dialog cannot be cancelled, so the user must choose one of its two
                    // buttons.
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                    alertDialog.setCancelable(false);
                    alertDialog.setMessage(context.getString(R.string.quit_beginner_mode_hint));
                    alertDialog.setNegativeButton(context.getString(R.string.quit_beginner_mode_no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Rechecking fires the listener's checked branch again, which
                            // reapplies the presets and locks the bars.
                            noviceSwitch.setChecked(true);
                        }
                    });
                    alertDialog.setPositiveButton(context.getString(R.string.quit_beginner_mode_yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            distanceSb.setEnabled(true);
                            altitudeSb.setEnabled(true);
                            returnAltitudeSb.setEnabled(true);
                        }
                    });
                    alertDialog.show();
                }
            }
        });
        // Reuses one progress dialog and clears sendSuccess before starting the thread, so an
        // earlier acknowledgement does not stop the new send at once. This thread is not stored in
        // sendSetThread, so each tap starts another one.
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (saveFlyParamPd == null) {
                    saveFlyParamPd = new ProgressDialog(context);

                    // Touching outside only hides the dialog; the send thread keeps retrying.
                    saveFlyParamPd.setCanceledOnTouchOutside(true);
                    saveFlyParamPd.setMessage("saving...");
                }
                if (!saveFlyParamPd.isShowing()) {
                    saveFlyParamPd.show();
                }
                sendSuccess = false;

                new SendSetThread().start();
            }
        });
        distanceSb.setOnSeekBarChangeListener(this);
        altitudeSb.setOnSeekBarChangeListener(this);
        returnAltitudeSb.setOnSeekBarChangeListener(this);
    }


    /**
     * Levels of 1 or more use white text and 0 uses a blue tone; the text is the same either way.
     * The level indexes GPS_STATUS_RES directly.
     */
    @SuppressLint("ResourceAsColor")
    public void setGPSValue(int gpsLevel) {
        if (gpsLevel >= 1) {
            gpsAlertTv.setTextColor(Color.WHITE);
            gpsAlertTv.setText(context.getString(R.string.text_gps_connect));
        } else {
            gpsAlertTv.setTextColor(Color.parseColor("#005da7"));
            gpsAlertTv.setText(context.getString(R.string.text_gps_connect));
        }
        gpsStatusIv.setBackgroundResource(GPS_STATUS_RES[gpsLevel]);
    }

    /**
     * The percentage text and the image are worked out separately. The image level depends on both
     * the voltage and the level stored in the tag.
     */
    public void setPlaneV(float planeV) {
        planeVTx.setText(ElectricityUtils.planePercent(planeV) + "%");
        // Result 1 shows the empty image. Results 3..6 show PLANE_V_RES[level - 1]. Any other
        // result leaves the image and tag unchanged.
        int level = ElectricityUtils.newPlane(planeV, (int) planeVIv.getTag());
        if (level != 1) {
            switch (level) {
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
                default:
                    break;
            }
        } else {
            planeVIv.setImageResource(PLANE_V_RES[0]);
            planeVIv.setTag(1);
        }
    }


    /**
     * The previous level is read from the tag before anything changes, so both control() calls
     * below get the same input.
     */
    public void setControlV(float controlV) {
        int lastLevel = (int) controlVIv.getTag();
        controlVTx.setText(ElectricityUtils.controlPercent(controlV) + "%");
        // Results 1..6 map to ic_remote_control_(level - 1). The tag below is set to the result
        // even when it falls outside that range.
        switch (ElectricityUtils.control(controlV, lastLevel)) {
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
            default:
                break;
        }
        // Calls control() a second time with the same arguments; the tag stores that result as the
        // next previous level.
        controlVIv.setTag(ElectricityUtils.control(controlV, lastLevel));
    }

    /**
     * Reloads the saved values on each show, so unsaved slider changes from the last time are
     * dropped.
     */
    public void show(View parent) {
        initView();
        settingFlyParamPw.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        int value = progress + ALTITUDE_MIN;
        switch (seekBar.getId()) {
            case R.id.distance_sb:
                // Progress 5 gives a value of 15, shown as "30".
                distanceTv.setText(value * 2 + "");
                break;
            case R.id.altitude_sb:
                altitudeTv.setText(value + "");
                break;
            case R.id.return_altitude_sb:
                LogUtils.i(value, altitudeSb.getProgress() + ALTITUDE_MIN);
                if (value > altitudeSb.getProgress() + ALTITUDE_MIN) {
                    returnAltitudeSb.setProgress(altitudeSb.getProgress());
                    returnAltitudeTv.setText(altitudeSb.getProgress() + ALTITUDE_MIN + "");
                } else {
                    returnAltitudeTv.setText(value + "");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * When the finger lifts, the return-altitude clamp is applied again. This catches the case
     * where the altitude bar was lowered below return altitude, which onProgressChanged only
     * checks while the return bar itself moves.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        switch (seekBar.getId()) {
            case R.id.distance_sb:
                break;
            case R.id.altitude_sb:
            case R.id.return_altitude_sb:
                if (returnAltitudeSb.getProgress() > altitudeSb.getProgress()) {
                    returnAltitudeSb.setProgress(altitudeSb.getProgress());
                    returnAltitudeTv.setText(altitudeSb.getProgress() + ALTITUDE_MIN + "");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns the stored distance, which is half the number shown in the distance label.
     */
    public int getDistance() {
        return distanceSb.getProgress() + ALTITUDE_MIN;
    }

    public int getFlyAltitude() {
        return altitudeSb.getProgress() + ALTITUDE_MIN;
    }

    public int getReturnAltitude() {
        return returnAltitudeSb.getProgress() + ALTITUDE_MIN;
    }

    /**
     * Radius is the shown distance capped at 300 in 5G mode and 100 otherwise, e.g. distance 100
     * gives a radius of 200, kept on 5G and cut to 100 otherwise. Setting sendSuccess makes every
     * running send loop stop at its next check.
     */
    public void sendSuccess() {

        int radius = getDistance() * 2;

        if (PlayInfo.is5G()){
            CustomMapView.CIRCLE_RADIUS = radius >= 300 ? 300 : radius;
        }else {
            CustomMapView.CIRCLE_RADIUS = radius >= 100 ? 100 : radius;
        }

        sendSuccess = true;
        settingSPUtils.setNovice(noviceSwitch.isChecked());
        settingSPUtils.setDistance(getDistance());
        settingSPUtils.setFlyAltitude(getFlyAltitude());
        settingSPUtils.setReturnAltitude(getReturnAltitude());
        if (saveFlyParamPd != null) {
            saveFlyParamPd.dismiss();
        }
        settingFlyParamPw.dismiss();
    }


    /**
     * Sends the settings frame from a background thread. It reads the current values from the
     * widgets on each try, so later tries carry any edits made in between.
     */
    private class SendSetThread extends Thread {
        @Override
        public void run() {
            int index = 0;
            // index++ < 5 allows at most five sends, with a 2-second pause after each. An
            // acknowledgement that arrives during a pause prevents the next send.
            while (index++ < 5 && !sendSuccess) {
                // Frame layout: bytes 0 and 1 are the header, byte 2 is 8, byte 3 is the command,
                // then altitude, capped distance, return altitude, novice flag, language, two
                // bytes of doubled distance, and an XOR checksum.
                byte cmd[] = new byte[12];
                cmd[0] = 0x5A;//帧头1
                cmd[1] = 0x55;//帧头2
                cmd[2] = 8;
                cmd[3] = AnalysisUtils.CMD_SETTINGS;
                // Altitude is at most 120 and fits a signed byte. Larger values cast to byte keep
                // their low 8 bits.
                cmd[4] = (byte) getFlyAltitude();//飞行高度
                // The single-byte distance is capped at 250. The full doubled distance goes in
                // bytes 9 and 10, e.g. a distance of 300 sends 250 here and 600 there.
                if (getDistance() > 250) {
                    cmd[5] = (byte) 250;  //返航距离上限 250
                } else {
                    cmd[5] = (byte) getDistance();
                }

                cmd[6] = (byte) getReturnAltitude();
                if (noviceSwitch.isChecked()) {
                    cmd[7] = 0x2f;
                } else {
                    cmd[7] = 0x20;
                }

                if (chinese){
                    cmd[8] = 1;
                }else {
                    cmd[8] = 0;
                }


                // The largest stored distance, 600, doubles to 1200, which fits in a short.
                byte[] distanceBytes = TransformationUtils.shortToByte((short) (getDistance() * 2));

                cmd[9] = distanceBytes[0];
                cmd[10] = distanceBytes[1];
                // The checksum XORs bytes 2 through 10, so the two header bytes are left out.
                cmd[11] = (byte) (cmd[2] ^ cmd[3] ^ cmd[4] ^ cmd[5] ^ cmd[6] ^ cmd[7] ^ cmd[8] ^ cmd[9] ^ cmd[10]);
                MyApplication.getInstance().writeTCPCmd(cmd);
                try {
                    // The pause sets the retry interval and gives the device time to acknowledge
                    // before the loop checks sendSuccess.
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    LogUtils.e(e);
                }

            }
            // Clearing the field lets sendSettingData start a new thread later. A thread started by
            // Save is not in the field and leaves it alone.
            if (sendSetThread == this) {
                sendSetThread = null;
            }
        }
    }

    /**
     * Starts a send only when no thread started by this method is still running. Like Save, it
     * clears sendSuccess first, so the new thread sends until the device acknowledges again.
     */
    public void sendSettingData() {
        if (sendSetThread == null) {
            sendSuccess = false;
            sendSetThread = new SendSetThread();
            sendSetThread.start();
        }
    }
}
