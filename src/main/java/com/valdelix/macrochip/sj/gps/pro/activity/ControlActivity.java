/*
 * Runs the aircraft's flight screen: the live video from the OpenGL base activity, buttons for
 * take-off, landing, return home, photo, video, tracking, GPS follow and waypoints, plus a map and
 * an on-screen log. Decoded aircraft frames arrive in data(), which is registered with
 * MyApplication as the AnalysisListener, and decoder callbacks arrive in onCbData(). Both either
 * update views directly or post to myHandler, which also runs every timed step, such as ending a
 * one-second command or clearing the follow box. Flight commands go out through a
 * SendControlThread that is started on demand and stopped through closeSendControl() only when
 * neither tracking nor return home needs it. Most UI state lives in button tags, which initView()
 * must set before any click or frame reads them.
 */
package com.valdelix.macrochip.sj.gps.pro.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.annotation.StringRes;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fh.lib.PlayInfo;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.valdelix.baselibrary.activity.LogListActivity;
import com.valdelix.baselibrary.base.BaseOpenGlActivity;
import com.valdelix.baselibrary.listeners.AnalysisListener;
import com.valdelix.baselibrary.listeners.OnPhotographListener;
import com.valdelix.baselibrary.listeners.OnRevListener;
import com.valdelix.baselibrary.model.MediaPixel;
import com.valdelix.baselibrary.opengles.GLFrameRenderer;
import com.valdelix.baselibrary.utils.FunctionUtils;
import com.valdelix.baselibrary.utils.LogRecordUtils;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.ObjectUtils;
import com.valdelix.baselibrary.utils.SoundPoolUtil;
import com.valdelix.baselibrary.utils.ViewUtils;
import com.valdelix.baselibrary.widgets.CustomButton;
import com.valdelix.baselibrary.widgets.SlideUnLockView;
import com.valdelix.macrochip.sj.gps.pro.R;
import com.valdelix.macrochip.sj.gps.pro.app.MyApplication;
import com.valdelix.macrochip.sj.gps.pro.flightRecord.dao.FlightDao;
import com.valdelix.macrochip.sj.gps.pro.flightRecord.model.FlightBean;
import com.valdelix.macrochip.sj.gps.pro.flightRecord.ui.MainActivity;
import com.valdelix.macrochip.sj.gps.pro.thread.DetectorHandThread;
import com.valdelix.macrochip.sj.gps.pro.thread.SendControlThread;
import com.valdelix.macrochip.sj.gps.pro.thread.SendFollowThread;
import com.valdelix.macrochip.sj.gps.pro.thread.TrackThread;
import com.valdelix.macrochip.sj.gps.pro.utils.AnalysisUtils;
import com.valdelix.macrochip.sj.gps.pro.utils.ElectricityUtils;
import com.valdelix.macrochip.sj.gps.pro.utils.FollowUtils;
import com.valdelix.macrochip.sj.gps.pro.utils.SettingSPUtils;
import com.valdelix.macrochip.sj.gps.pro.utils.SharedPreferencesUtils;
import com.valdelix.macrochip.sj.gps.pro.view.FollowView;
import com.valdelix.macrochip.sj.gps.pro.view.SettingPopupWindow;
import com.valdelix.macrochip.sj.gps.pro.view.UnLookDialog;
import com.ws.maplibrary.CustomMapView;
import com.ws.maplibrary.model.LngLat;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Builds on BaseOpenGlActivity, which supplies mLayout, mFrameRender and onCbData(). This class
 * adds the control overlay on top of the video and answers its own clicks as the
 * View.OnClickListener of every button registered in initView(). It also handles aircraft command
 * frames as an AnalysisListener.
 */
public class ControlActivity extends BaseOpenGlActivity implements AnalysisListener, View.OnClickListener {

    @BindView(R.id.back_btn)
    CustomButton backBtn;
    @BindView(R.id.show_log_btn)
    Button showLogBtn;
    @BindView(R.id.setting_btn)
    CustomButton settingBtn;
    @BindView(R.id.gps_status_iv)
    ImageView gpsStatusIv;
    @BindView(R.id.gps_follow_btn)
    CustomButton gpsFollowBtn;
    @BindView(R.id.rev_btn)
    CustomButton revBtn;
    @BindView(R.id.photo_btn)
    CustomButton photoBtn;
    @BindView(R.id.vr_btn)
    CustomButton vrBtn;
    @BindView(R.id.detector_hand_btn)
    CustomButton detectorHandBtn;
    @BindView(R.id.audio_record_btn)
    CustomButton audioRecordBtn;
    @BindView(R.id.album_btn)
    CustomButton albumBtn;
    @BindView(R.id.control_layout1)
    LinearLayout controlLayout1;
    @BindView(R.id.show_control_btn)
    CustomButton showControlBtn;
    @BindView(R.id.around_btn)
    CustomButton aroundBtn;
    @BindView(R.id.rec_video_btn)
    CustomButton recVideoBtn;
    @BindView(R.id.track_btn)
    CustomButton trackBtn;
    @BindView(R.id.go_home_btn)
    CustomButton goHomeBtn;
    @BindView(R.id.to_fly_btn)
    CustomButton toFlyBtn;
    @BindView(R.id.to_land_btn)
    CustomButton toLandBtn;
    @BindView(R.id.plane_v_iv)
    ImageView planeVIv;
    @BindView(R.id.plane_alert_tv)
    TextView planeAlertTv;
    @BindView(R.id.show_follow_btn)
    CustomButton showFollowBtn;
    @BindView(R.id.flight_record_btn)
    CustomButton flightRecordBtn;
    @BindView(R.id.map_show_btn)
    CustomButton mapShowBtn;
    @BindView(R.id.map_zoom_btn)
    CustomButton mapZoomBtn;
    @BindView(R.id.marker_send_btn)
    Button markerSendBtn;
    @BindView(R.id.control_layout2)
    LinearLayout controlLayout2;
    @BindView(R.id.log_tv)
    TextView logTv;
    @BindView(R.id.background_iv)
    ImageView backgroundIv;
    @BindView(R.id.delete_marker_btn)
    Button deleteMarkerBtn;
    @BindView(R.id.delete_single_marker_btn)
    Button deleteSingleMarkerBtn;
    @BindView(R.id.d_speed)
    TextView dSpeedText;
    @BindView(R.id.distance)
    TextView distanceText;
    @BindView(R.id.height)
    TextView heightText;
    @BindView(R.id.v_speed)
    TextView vSpeedText;
    @BindView(R.id.gps_alert_tv)
    TextView gpsAlertTv;
    @BindView(R.id.hand_count_down_tv)
    TextView handCountDownTv;
    @BindView(R.id.remote_control_v_iv)
    ImageView remoteControlVIv;
    @BindView(R.id.photo_anim)
    ImageView photoAnim;
    @BindView(R.id.log_sv)
    ScrollView logSv;
    @BindView(R.id.close_log_btn)
    Button closeLogBtn;
    @BindView(R.id.clean_log_btn)
    Button cleanLogBtn;
    @BindView(R.id.log_scroll_btn)
    Button logScrollBtn;
    @BindView(R.id.log_control_layout)
    LinearLayout logControlLayout;
    @BindView(R.id.stream_info_tv)
    TextView streamInfoTv;
    @BindView(R.id.map_layout)
    CustomMapView mapLayout;
    @BindView(R.id.map_type_btn)
    CustomButton mapTypeBtn;
    @BindView(R.id.control_v_tx)
    TextView controlVTx;
    @BindView(R.id.plane_v_tx)
    TextView planeVTx;

    /**
     * Created lazily by the settings tap, by auto-send in onCreate(), or by a settings request
     * from the aircraft. data() also pushes the GPS state and both voltages into it.
     */
    private SettingPopupWindow settingPopupWindow;
    /**
     * Overlay added over the video in initView(). The user picks a tracking target on it through
     * OnFollowListener, and it draws the box the tracker sends back in message 180601.
     */
    private FollowView followView;

    /**
     * Message ids for myHandler. The NOTIFY_TYPE_UPDATE_FLY_INFO_* values are also matched as
     * cmdId in data(), so changing one of them changes which aircraft frame that case decodes.
     */
    public static final int NOTIFY_TYPE_STREAM_INFO = 2018;
    private static final int NOTIFY_UPDATE_FLY_ALERT = 2006;
    private static final int NOTIFY_HIDE_FLY_ALERT = 2007;
    public static final int NOTIFY_TYPE_UPDATE_FLY_INFO_DISTANCE = 2017;
    public static final int NOTIFY_TYPE_UPDATE_FLY_INFO_GPS = 2022;
    public static final int NOTIFY_TYPE_UPDATE_FLY_INFO_GPS_STATUS = 2023;
    public static final int NOTIFY_TYPE_UPDATE_FLY_INFO_ANGLE = 2024;
    public static final int NOTIFY_TYPE_UPDATE_FLY_INFO_HORIZONTAL_ANGLE = 2025;
    private static final int NOTIFY_TO_FLY = 2008;
    private static final int NOTIFY_TO_LAND = 2009;
    private static final int NOTIFY_TO_STOP = 2010;
    private static final int NOTIFY_CLOSE_SEND_CONTROL = 2011;
    private static final int NOTIFY_PHOTO = 2012;
    private static final int NOTIFY_CONTINUE_DETECTOR = 2013;
    private static final int NOTIFY_CLEAN_FOLLOW_RECT = 2014;
    public static final int NOTIFY_TYPE_PHOTO = 2027;
    public static final int NOTIFY_TYPE_GPS_STATUS_IV = 2026;
    /**
     * Timeout message that clears pointFlying when no end status for a waypoint flight arrives in
     * time.
     */
    public static final int NOTIFY_STOP_POINT_FLYING = 2019;
    private static final int NOTIFY_TO_CLOSE_PHOTO_ANIM = 2028;

    private SharedPreferencesUtils sharedPreferencesUtils;

    /**
     * Last "D:… H:… DS:… VS:…" line built from a distance frame. isFlying() compares it with the
     * all-zero text, so this format and that literal must stay in step.
     */
    private String planeDistanceInfo;

    /**
     * Non-null only while visual tracking is on. Every path that stops tracking cancels it and
     * sets it back to null, and the track button uses that null check as its on/off state.
     */
    private TrackThread trackThread;
    /**
     * One dialog reused for every aircraft prompt (cmdId 4031). Its text comes from prompt, which
     * holds R.array.prompt and is read at indexes 0 to 5.
     */
    private AlertDialog promptDialog;
    private String[] prompt;

    /**
     * In TO_FLY_RES and TO_LAND_RES, index 0 is the idle image and index 1 is the image shown
     * while the command is held for one second.
     */
    private int[] TO_FLY_RES;
    private int[] TO_LAND_RES;
    /**
     * Battery images for levels 1 to 6, read as PLANE_V_RES[level - 1]. Level 2 is set only by the
     * low-power status of cmdId 4030.
     */
    private int[] PLANE_V_RES;
    /**
     * Indexed directly by gpsStatus, and data() skips any value outside 0 to 3.
     */
    private static final int[] GPS_STATUS_RES = new int[]{R.drawable.ic_gps_0, R.drawable.ic_gps_2, R.drawable.ic_gps_4, R.drawable.ic_gps_5};
    private static final int[] PHOTO_ANIM = new int[]{R.drawable.img_photo_anim1, R.drawable.img_photo_anim2, R.drawable.img_photo_anim3, R.drawable.img_photo_anim4,
            R.drawable.img_photo_anim5, R.drawable.img_photo_anim6, R.drawable.img_photo_anim7, R.drawable.img_photo_anim8, R.drawable.img_photo_anim9,
            R.drawable.img_photo_anim10, R.drawable.img_photo_anim11, R.drawable.img_photo_anim12, R.drawable.img_photo_anim13};
    /**
     * Time in ms after which NOTIFY_TO_CLOSE_PHOTO_ANIM hides the shutter animation. The field is
     * static, so initView() resets it to 0 before summing; otherwise a second instance of this
     * screen would add to the first one's total.
     */
    private static int PHOTO_ANIM_SUM_DURATION;

    /**
     * These fields hold the last texts written to the log, so repeated frames are not logged
     * again. The two counters let an unchanged voltage or distance line through once every 20
     * repeats.
     */
    private String lastAlertLog;
    private String lastVoltageLog;
    private String lastDistanceLog;
    private String lastGpsLog;
    private int filterVoltageLogCount;
    private int filterDistanceLogCount;
    /**
     * Scale from screen pixels to the 1280 x 720 frame used for tracking. Both stay 0 until the
     * first target is picked on FollowView.
     */
    private double coefficientX = 0;
    private double coefficientY = 0;

    /**
     * Status byte data[8] of the last three distance frames, oldest first. It never holds more
     * than three entries.
     */
    private List<Byte> flyInfoDistanceStats = new ArrayList<>();
    /**
     * Each worker thread is null while its feature is off. sendFollowThread is the exception: it
     * is created in initView() and lives until onDestroy().
     */
    private SendControlThread sendControlThread;
    private DetectorHandThread detectorHandThread;
    private SendFollowThread sendFollowThread;
    /**
     * Flight record being filled. initFlightBean() opens it at take-off or on the first distance
     * frame, and saveFlightBean() saves it and sets it back to null, so each stop yields one
     * record.
     */
    private FlightBean flightBean;
    private FlightDao flightDao;


    /**
     * Last aircraft position in degrees. A value of 0 on either axis means no position yet;
     * isFlying(), the map update, the saved location and the take-off marker all test for that.
     */
    private double nowPlaneLon = 0d;
    private double nowPlaneLat = 0d;
    private float nowPlaneAngle = 0f;
    private float flyInfoPlaneV;
    private float flyInfoControlV;
    /**
     * Time and count of recent taps on the GPS icon and on the remote-control icon. They drive the
     * hidden multi-tap gestures in onClick().
     */
    private long gpsButtonClickTime = 0;
    private int gpsButtonClickCount = 0;
    private long remoteControlClickTime = 0;
    private int remoteControlClickCount = 0;

    /**
     * isFollow is true once a tracking target has been picked and false after the tracker loses
     * it. Only while it is true does message 180601 send a rotate value to the aircraft.
     */
    private boolean isFollow = false;
    /**
     * pointFlying is true while a waypoint flight runs. It blocks adding and deleting markers, so
     * the route cannot change during the flight.
     */
    private boolean pointFlying = false;
    /**
     * pointFlyOutTime is the number of seconds to wait for a waypoint end status before
     * pointFlying is cleared. It is recomputed each time waypoints are sent.
     */
    private int pointFlyOutTime = 10;
    /**
     * lowPower is set by battery level 1 or the 0x0F status, and cleared by levels 3 to 6. While
     * it is set, tracking, GPS follow and waypoint sending are refused.
     */
    private boolean lowPower = false;

    private AlertDialog noRemoteControlAd;

    /**
     * gpsStatus, planeYAngle and planeXAngle hold the last satellite status and tilt values. They
     * are kept mainly so the GPS log line can show them.
     */
    private int gpsStatus = 0;
    private int planeYAngle = 0;
    private int planeXAngle = 0;
    /**
     * Counts the aircraft's requests for settings data. The settings are re-sent only when the
     * count reaches 50.
     */
    private int setCount = 0;


    /**
     * The order here matters. The layout is set and bound before initView() and initYuvListener()
     * touch the views, and this activity registers as the analysis listener last, so frames
     * reaching data() find everything ready.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setShowPhotoAnimation(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_control);
        ButterKnife.bind(this);
        initView();
        initListener();
        initYuvListener();
        MyApplication.getInstance().setAnalysisListener(this);

        //设置了自动发送设置参数时，初始化后就先把设置参数下发给飞机
        if (MyApplication.isAutoSendSetting()){
            if (settingPopupWindow == null) {
                settingPopupWindow = new SettingPopupWindow(getContext());
            }
            settingPopupWindow.sendSettingData();
        }
    }

    /**
     * Sets up the parts the binder does not: it attaches the follow overlay, makes this activity
     * the click handler, and seeds the button tags that act as state flags. It also loads the
     * image tables, starts the phone location for GPS follow, and builds the one-shot shutter
     * animation.
     */
    private void initView() {
        sharedPreferencesUtils = new SharedPreferencesUtils(getContext());
        followView = new FollowView(getContext());
        // The view is inserted at child index 1 with MATCH_PARENT on both axes. It therefore
        // draws over the first child of mLayout and under any later ones, and it receives touches
        // for picking a track target.
        mLayout.addView(followView, 1, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // A tag of true means the placeholder background is still shown. Message 2004 fades it
        // once and flips the tag to false.
        backgroundIv.setTag(true);

        backBtn.setOnClickListener(this);
        showControlBtn.setOnClickListener(this);
        albumBtn.setOnClickListener(this);
        vrBtn.setOnClickListener(this);
        revBtn.setOnClickListener(this);
        showFollowBtn.setOnClickListener(this);
        photoBtn.setOnClickListener(this);
        // Tags on recVideoBtn, audioRecordBtn, goHomeBtn, trackBtn, mapZoomBtn and gpsFollowBtn
        // hold on/off state. Other code reads them with (boolean) casts, and unboxing a missing
        // tag throws NullPointerException, so each tag set here must stay.
        audioRecordBtn.setTag(false);
        audioRecordBtn.setOnClickListener(this);
        recVideoBtn.setTag(false);
        recVideoBtn.setOnClickListener(this);
        toFlyBtn.setOnClickListener(this);
        toLandBtn.setOnClickListener(this);
        goHomeBtn.setTag(false);
        goHomeBtn.setOnClickListener(this);
        detectorHandBtn.setOnClickListener(this);
        trackBtn.setTag(false);
        trackBtn.setOnClickListener(this);
        settingBtn.setOnClickListener(this);
        flightRecordBtn.setOnClickListener(this);
        mapShowBtn.setOnClickListener(this);
        mapZoomBtn.setTag(false);
        mapZoomBtn.setOnClickListener(this);
        deleteMarkerBtn.setOnClickListener(this);
        deleteSingleMarkerBtn.setOnClickListener(this);
        markerSendBtn.setOnClickListener(this);
        gpsFollowBtn.setTag(false);
        // A second, keyed tag. It is true only between the user confirming GPS follow and the next
        // follow status frame, so the inaccuracy toast appears only right after the user turned
        // follow on.
        gpsFollowBtn.setTag(R.id.gps_follow_btn, false);
        gpsFollowBtn.setOnClickListener(this);
        // 0 is the normal map and 1 the satellite map. map_type_btn toggles between the two.
        mapTypeBtn.setTag(0);
        mapTypeBtn.setOnClickListener(this);
        gpsStatusIv.setOnClickListener(this);
        remoteControlVIv.setOnClickListener(this);
        closeLogBtn.setOnClickListener(this);
        cleanLogBtn.setOnClickListener(this);
        // A tag of true means the log view scrolls to its end on every new line.
        logScrollBtn.setTag(true);
        logScrollBtn.setOnClickListener(this);
        showLogBtn.setOnClickListener(this);

        TO_FLY_RES = new int[]{R.drawable.ic_to_fly_off, R.drawable.ic_to_fly_on};

        TO_LAND_RES = new int[]{R.drawable.ic_to_land_off, R.drawable.ic_to_land_on};

        PLANE_V_RES = new int[]{R.drawable.ic_plane_v_0, R.drawable.ic_plane_v_1, R.drawable.ic_plane_v_2,
                R.drawable.ic_plane_v_3, R.drawable.ic_plane_v_4, R.drawable.ic_plane_v_5};

        toFlyBtn.setBackgroundResource(TO_FLY_RES[0]);
        toLandBtn.setBackgroundResource(TO_LAND_RES[0]);
        planeVIv.setImageResource(PLANE_V_RES[0]);

        prompt = getResources().getStringArray(R.array.prompt);

        // Created once and kept until onDestroy(), so later code calls it without a null check.
        // startLocation() begins tracking the phone position used for GPS follow and for the GPS
        // log line.
        sendFollowThread = new SendFollowThread(getContext());

        sendFollowThread.startLocation();


        // Builds twelve 50 ms frames, then a last frame of 1500 ms, or 3500 ms on 4K devices.
        // PHOTO_ANIM_SUM_DURATION adds 50 for each early frame and a flat 1000 for the last one,
        // giving 12 x 50 + 1000 = 1600 ms whatever the last frame's own length.
        AnimationDrawable animationDrawable = new AnimationDrawable();
        //4K模式，动画设置
        int duration = 50;
        int lastFrameDuration = 1500;
        if (PlayInfo.deviceType == PlayInfo.DeviceType.UDP_4K) {
            lastFrameDuration = 3500;
        }
        PHOTO_ANIM_SUM_DURATION = 0;
        for (int i = 0; i < PHOTO_ANIM.length; i++) {
            int res = PHOTO_ANIM[i];
            if (i == PHOTO_ANIM.length - 1) {
                // One-shot, so the animation plays once and stops on the last frame. start() on a
                // later photo replays it from the first frame.
                animationDrawable.setOneShot(true);
                // getDrawable(int, Theme) exists from API 21 on; older versions use the
                // one-argument form.
                if (Build.VERSION.SDK_INT >= 21) {
                    animationDrawable.addFrame(getResources().getDrawable(res, null), lastFrameDuration);
                } else {
                    animationDrawable.addFrame(getResources().getDrawable(res), lastFrameDuration);
                }
                PHOTO_ANIM_SUM_DURATION += 1000;
            } else {
                animationDrawable.setOneShot(true);
                if (Build.VERSION.SDK_INT >= 21) {
                    animationDrawable.addFrame(getResources().getDrawable(res, null), duration);
                } else {
                    animationDrawable.addFrame(getResources().getDrawable(res), duration);
                }
                PHOTO_ANIM_SUM_DURATION += duration;
            }
        }
        photoAnim.setBackground(animationDrawable);

    }


    /**
     * A tap on the map drops a waypoint marker, except while a waypoint flight is running.
     */
    private void initListener() {
        mapLayout.setOnMapClickListener(new CustomMapView.OnMapClickListener() {
            @Override
            public void onMapClick(LngLat lngLat) {
                if (!pointFlying) {
                    mapLayout.addMarker(lngLat);
                }
            }
        });
    }

    /**
     * Wires the video frames to the vision threads and the follow overlay to the tracker. The
     * listeners read trackThread and detectorHandThread at call time, so those threads can be
     * started and stopped later without registering again.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initYuvListener() {

        // Each decoded YUV frame and its size go to whichever of the hand detector and the tracker
        // is running. The detector is also told whether video is recording, read from
        // recVideoBtn's tag.
        mFrameRender.setOnYuvUpdateListener(new GLFrameRenderer.OnYuvUpdateListener() {

            @Override
            public void onUpdate(byte[] yuv, int width, int height) {
                if (detectorHandThread != null) {
                    detectorHandThread.setYuvInfo(yuv, width, height);
                    detectorHandThread.setRecording((boolean) recVideoBtn.getTag());
                }
                if (trackThread != null) {
                    trackThread.setYuvInfo(yuv, width, height);
                }
            }
        });

        followView.setOnFollowListener(new FollowView.OnFollowListener() {
            @Override
            public void follow(int x, int y, int width, int height) {

                // Computed once, on the first selection, from GLFrameRenderer's screen size. For
                // example, a 1920 x 1080 screen gives 1280 / 1920 ≈ 0.667 on both axes, so a box
                // at x 960, y 540, 300 x 150 becomes 640, 360, 200 x 100.
                if (coefficientX == 0 || coefficientY == 0) {
                    coefficientX = (float) 1280 / GLFrameRenderer.mScreenWidth;
                    coefficientY = (float) 720 / GLFrameRenderer.mScreenHeight;
                }

                // right and bottom hold the scaled width and height, not edge positions. Message
                // 180601 reads followData[2] and [3] the same way when it converts them back.
                int left = (int) (x * coefficientX);
                int top = (int) (y * coefficientY);
                int right = (int) (width * coefficientX);
                int bottom = (int) (height * coefficientY);

                LogUtils.i("开始跟随", left, top, right, bottom);

                int[] followResult = new int[4];
                followResult[0] = left;
                followResult[1] = top;
                followResult[2] = right;
                followResult[3] = bottom;

                isFollow = true;

                if (trackThread != null) {
                    trackThread.setFollowData(followResult);
                }
            }

            @Override
            public void onError() {
                // FollowView reported an error, and the handler treats it like a lost target
                // through message 180600.
                myHandler.sendEmptyMessage(180600);
            }
        });

        followView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // A new touch tells the tracker to stop following the old box. Returning false
                // lets FollowView's own touch handling still draw the new selection.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (trackThread != null) {
                        trackThread.setFollow(false);
                    }
                }

                return false;
            }
        });
    }

    /**
     * Dispatches every button registered in initView(). Actions that move the aircraft (tracking,
     * take-off, landing, return home, GPS follow, waypoints) first require the slide-to-unlock
     * UnLookDialog. The lowPower check refuses tracking, GPS follow and waypoints before any
     * dialog opens.
     */
    @SuppressLint("CheckResult")
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;

            case R.id.setting_btn:
                if (settingPopupWindow == null) {
                    settingPopupWindow = new SettingPopupWindow(getContext());
                }
                settingPopupWindow.show(v);
                break;

            case R.id.track_btn:

                if (lowPower) {
                    showLowPowerToast();
                    return;
                }

                if (trackThread == null) {

                    final UnLookDialog trackDialog = new UnLookDialog(getContext());
                    trackDialog.setTitle(R.string.track_dialog_title, 13);
                    trackDialog.setMessage(R.string.track_dialog_message);
                    trackDialog.setOnUnLockListener(new SlideUnLockView.OnUnLockListener() {
                        @Override
                        public void onSuccess() {
                            trackDialog.dismiss();
                            // Tracking steers through the control thread, so that thread is
                            // started here. gpsFollowBtn is greyed out, and turning GPS follow on
                            // greys trackBtn in the same way, so only one follow mode is used at a
                            // time.
                            trackThread = new TrackThread(myHandler);
                            trackThread.start();
                            trackBtn.setTag(true);
                            trackBtn.setBackgroundResource(R.drawable.ic_track_on);
                            followView.setTouch(true);
                            startSendControl();
                            ViewUtils.setEnabledByAlpha(gpsFollowBtn,false);


                        }
                    });
                    trackDialog.show();
                } else {
                    trackThread.cancel();
                    trackThread = null;
                    trackBtn.setTag(false);
                    trackBtn.setBackgroundResource(R.drawable.ic_track_off);
                    followView.setTouch(false);
                    FollowUtils.cancelPid();
                    if (sendControlThread != null) {
                        sendControlThread.setRotate(64);
                    }
                    ViewUtils.setEnabledByAlpha(gpsFollowBtn,true);
                    myHandler.sendEmptyMessageDelayed(NOTIFY_CLEAN_FOLLOW_RECT, 200);
                    myHandler.sendEmptyMessageDelayed(NOTIFY_CLOSE_SEND_CONTROL, 1000);
                }
                break;

            case R.id.show_control_btn:

                // The two control panels are always shown and hidden together, and the first
                // panel's visibility decides which way the toggle goes.
                if (ViewUtils.isVisible(controlLayout1)) {
                    controlLayout1.setVisibility(View.GONE);
                    controlLayout2.setVisibility(View.GONE);
                    showControlBtn.setBackgroundResource(R.drawable.ic_control_off);
                } else {
                    controlLayout1.setVisibility(View.VISIBLE);
                    controlLayout2.setVisibility(View.VISIBLE);
                    showControlBtn.setBackgroundResource(R.drawable.ic_control_on);
                }
                break;

            case R.id.rec_video_btn:
                // The tag holds the current recording state. record() changes it only when
                // FunctionUtils reports the recording has started or stopped.
                record(!(boolean) recVideoBtn.getTag());
                break;

            case R.id.vr_btn:
                FunctionUtils.switchRvMode(this, new FunctionUtils.OnSwitchRvModeListener() {
                    @Override
                    public void onOpen() {
                        vrBtn.setBackgroundResource(R.drawable.ic_vr_on);
                    }

                    @Override
                    public void onClose() {
                        vrBtn.setBackgroundResource(R.drawable.ic_vr_off);
                    }
                });
                break;

            case R.id.flight_record_btn:
                startActivity(MainActivity.class);
                break;

            case R.id.rev_btn:
                // FunctionUtils.switchRev gets 1500 ms, or 4000 ms on 4K devices. The button is
                // disabled from onStart() to onEnd(), so a second tap cannot overlap the first.
                int duration = 1500;
                if (PlayInfo.deviceType == PlayInfo.DeviceType.UDP_4K) {
                    duration = 4000;
                }
                FunctionUtils.switchRev(new OnRevListener() {
                    @Override
                    public void onStart() {
                        ViewUtils.setEnabledByAlpha(revBtn, false);
                    }

                    @Override
                    public void onEnd() {
                        ViewUtils.setEnabledByAlpha(revBtn, true);
                    }
                }, duration);
                break;

            case R.id.audio_record_btn:
                // The tag only says whether sound goes into the next video. Turning it on first
                // asks for RECORD_AUDIO and sets the tag only if the permission is granted;
                // results are observed on the main thread because they change the button.
                if (!(boolean) audioRecordBtn.getTag()) {
                    //开启音频录制前，先申请权限
                    RxPermissions rxPermission = new RxPermissions(this);
                    rxPermission.request(Manifest.permission.RECORD_AUDIO)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<Boolean>() {
                                @Override
                                public void accept(Boolean granted) {
                                    if (granted) {
                                        audioRecordBtn.setBackgroundResource(R.drawable.ic_audio_on);
                                        audioRecordBtn.setTag(true);
                                    } else {
                                        showToast("No permissions!");
                                    }
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) {
                                    LogUtils.e(throwable);
                                    showToast("No permissions!");
                                }
                            });
                } else {
                    audioRecordBtn.setBackgroundResource(R.drawable.ic_audio_off);
                    audioRecordBtn.setTag(false);
                }
                break;


            case R.id.album_btn:
                // Opens the media list and closes this screen. finish() runs the override below,
                // which also advances the saved plane index.
                startActivity(MediaActivity.intent(getContext(), ControlActivity.class, MyApplication.SAVE_PATH));
                finish();
                break;

            case R.id.photo_btn:
                long time = System.currentTimeMillis();
                // A tap less than 800 ms after the last accepted one is ignored. On success the
                // shutter animation plays and NOTIFY_TO_CLOSE_PHOTO_ANIM stops it after
                // PHOTO_ANIM_SUM_DURATION, 1600 ms.
                if (time - mPhotographLastTime > 800) {
                    mPhotographLastTime = time;
                    FunctionUtils.photograph(ControlActivity.this, MediaPixel.P_720, new OnPhotographListener() {
                        @Override
                        public void onSuccess() {
                            photoAnim.setVisibility(View.VISIBLE);
                            ((AnimationDrawable) photoAnim.getBackground()).start();
                            myHandler.sendEmptyMessageDelayed(NOTIFY_TO_CLOSE_PHOTO_ANIM, PHOTO_ANIM_SUM_DURATION);
                            SoundPoolUtil.play(getContext(), R.raw.mic_photograph);
                            photoBtn.setBackgroundResource(R.drawable.ic_photo_on);
                        }
                    });
                }
                break;

            case R.id.detector_hand_btn:
                // detectorHandThread doubles as the on/off state. It is created only after the
                // user slides to unlock, and it is given myHandler.
                if (detectorHandThread == null) {
                    final UnLookDialog detectorHandDialog = new UnLookDialog(getContext());
                    detectorHandDialog.setTitle(getDetectorHandDialogTitle(), 13);
                    detectorHandDialog.setMessage(R.string.detector_hand_dialog_message);
                    detectorHandDialog.setOnUnLockListener(new SlideUnLockView.OnUnLockListener() {
                        @Override
                        public void onSuccess() {
                            detectorHandDialog.dismiss();
                            detectorHandThread = new DetectorHandThread(myHandler);
                            detectorHandThread.start();
                            detectorHandBtn.setBackgroundResource(R.drawable.ic_detector_hand_on);
                        }
                    });
                    detectorHandDialog.show();
                } else {
                    detectorHandThread.cancel();
                    detectorHandThread = null;
                    detectorHandBtn.setBackgroundResource(R.drawable.ic_detector_hand_off);
                }
                break;

            case R.id.show_follow_btn:
                // The GPS follow and tracking buttons are shown and hidden together, and the GPS
                // follow button's visibility decides which way the toggle goes.
                if (ViewUtils.isVisible(gpsFollowBtn)) {
                    gpsFollowBtn.setVisibility(View.GONE);
                    trackBtn.setVisibility(View.GONE);
                } else {
                    gpsFollowBtn.setVisibility(View.VISIBLE);
                    trackBtn.setVisibility(View.VISIBLE);
                }
                break;


            case R.id.to_fly_btn:
                // The take-off value is held at 1 for one second, and the button stays disabled so
                // repeat taps cannot stack. NOTIFY_TO_FLY then sets the value back to 0,
                // re-enables the button and schedules the close of the control thread.
                final UnLookDialog toFlyDialog = new UnLookDialog(getContext());
                toFlyDialog.setTitle(R.string.to_fly_dialog_title);
                toFlyDialog.setMessage(R.string.to_fly_dialog_message);
                toFlyDialog.setOnUnLockListener(new SlideUnLockView.OnUnLockListener() {
                    @Override
                    public void onSuccess() {
                        toFlyDialog.dismiss();
                        startSendControl();
                        sendControlThread.setToFlyValue(1);
                        toFlyBtn.setEnabled(false);
                        toFlyBtn.setBackgroundResource(TO_FLY_RES[1]);
                        myHandler.sendEmptyMessageDelayed(NOTIFY_TO_FLY, 1000);
                    }
                });
                toFlyDialog.show();
                break;


            case R.id.to_land_btn:
                // Landing uses the same one-second pulse as take-off through NOTIFY_TO_LAND. It
                // also runs the full tracking stop sequence, whether or not tracking was on.
                final UnLookDialog toLandDialog = new UnLookDialog(getContext());
                toLandDialog.setTitle(R.string.to_land_dialog_title);
                toLandDialog.setMessage(R.string.to_land_dialog_message);
                toLandDialog.setOnUnLockListener(new SlideUnLockView.OnUnLockListener() {
                    @Override
                    public void onSuccess() {
                        toLandDialog.dismiss();
                        startSendControl();
                        sendControlThread.setToLandValue(1);
                        toLandBtn.setEnabled(false);
                        toLandBtn.setBackgroundResource(TO_LAND_RES[1]);
                        myHandler.sendEmptyMessageDelayed(NOTIFY_TO_LAND, 1000);
                        //同时取消跟随
                        if (trackThread != null) {
                            trackThread.cancel();
                            showToast(R.string.clear_the_picture_frame);
                        }
                        trackThread = null;
                        trackBtn.setTag(false);
                        trackBtn.setBackgroundResource(R.drawable.ic_track_off);
                        followView.setTouch(false);
                        FollowUtils.cancelPid();
                        if (sendControlThread != null) {
                            sendControlThread.setRotate(64);
                        }
                        ViewUtils.setEnabledByAlpha(gpsFollowBtn,true);
                        myHandler.sendEmptyMessageDelayed(NOTIFY_CLEAN_FOLLOW_RECT, 200);
                        myHandler.sendEmptyMessageDelayed(NOTIFY_CLOSE_SEND_CONTROL, 1000);
                    }
                });
                toLandDialog.show();
                break;

            case R.id.go_home_btn:
                // goHomeBtn's tag is the return-home state. While the tag is true,
                // closeSendControl() keeps the control thread running.
                if (!(boolean) goHomeBtn.getTag()) {
                    final UnLookDialog goHomeDialog = new UnLookDialog(getContext());
                    goHomeDialog.setTitle(R.string.go_home_dialog_title);
                    goHomeDialog.setMessage(R.string.go_home_dialog_message);
                    goHomeDialog.setOnUnLockListener(new SlideUnLockView.OnUnLockListener() {
                        @Override
                        public void onSuccess() {
                            goHomeDialog.dismiss();
                            goHomeBtn.setTag(true);
                            startSendControl();
                            sendControlThread.setGoHome(1);
                            goHomeBtn.setBackgroundResource(R.drawable.ic_go_home_on);
                            //同时取消跟随
                            if (trackThread != null) {
                                trackThread.cancel();
                                showToast(R.string.clear_the_picture_frame);
                            }
                            trackThread = null;
                            trackBtn.setTag(false);
                            trackBtn.setBackgroundResource(R.drawable.ic_track_off);
                            followView.setTouch(false);
                            FollowUtils.cancelPid();
                            if (sendControlThread != null) {
                                sendControlThread.setRotate(64);
                            }
                            ViewUtils.setEnabledByAlpha(gpsFollowBtn,true);
                            myHandler.sendEmptyMessageDelayed(NOTIFY_CLEAN_FOLLOW_RECT, 200);
                            myHandler.sendEmptyMessageDelayed(NOTIFY_CLOSE_SEND_CONTROL, 1000);
                        }
                    });
                    goHomeDialog.show();
                } else {
                    // Turning return home off sends 0 and schedules a close in 1 s. The tag is
                    // cleared before that message runs, so the close can go through unless
                    // tracking is on.
                    sendControlThread.setGoHome(0);
                    myHandler.sendEmptyMessageDelayed(NOTIFY_CLOSE_SEND_CONTROL, 1000);
                    goHomeBtn.setBackgroundResource(R.drawable.ic_go_home_off);
                    goHomeBtn.setTag(false);
                }
                break;
            case R.id.show_log_btn:
                startActivity(LogListActivity.class);
                break;
            case R.id.map_show_btn:
                // Circle radius is twice the saved distance, capped at 300 on 5G and at 100
                // otherwise. For example, a saved 80 gives 160, which is kept on 5G and cut to 100
                // otherwise. The radius is set on every tap, before the show/hide choice.
                if (!mapLayout.isInit()) mapLayout.init(getContext());
                int radius = new SettingSPUtils(getContext()).getDistance() * 2;
                if (PlayInfo.is5G()) {
                    CustomMapView.CIRCLE_RADIUS = radius >= 300 ? 300 : radius;
                } else {
                    CustomMapView.CIRCLE_RADIUS = radius >= 100 ? 100 : radius;
                }
                if (ViewUtils.isVisible(mapLayout)) {
                    mapShowBtn.setBackgroundResource(R.drawable.ic_map_show_off);
                    // The map's onPause() and onResume() follow its visibility, as well as the
                    // activity lifecycle.
                    mapLayout.onPause();
                    mapLayout.setVisibility(View.GONE);
                } else {
                    mapShowBtn.setBackgroundResource(R.drawable.ic_map_show_on);
                    ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1, 0, 1,
                            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    scaleAnimation.setDuration(500);
                    mapLayout.onResume();
                    mapLayout.setVisibility(View.VISIBLE);
                    mapLayout.startAnimation(scaleAnimation);
                    // When the map opens during a flight with no take-off marker, the marker is
                    // placed at the phone's position. Status 3 of cmdId 4030 places the marker
                    // only on an initialised map, so this covers a take-off that happened before
                    // the map was first opened.
                    if (mapLayout.getMyLocation() != null) {
                        if (!mapLayout.isShowPlaneToFlyMarker() && isFlying()) {
                            LngLat nowPoint = new LngLat(mapLayout.getMyLocation().getLongitude(), mapLayout.getMyLocation().getLatitude());
                            mapLayout.showPlaneToFlyMarker(nowPoint);
                        }
                    }
                }
                break;

            case R.id.map_type_btn:
                // The tag cycles between 0 (normal) and 1 (satellite), and the icon shows the type
                // currently in use.
                if ((int) mapTypeBtn.getTag() == 1) {
                    mapLayout.setMapType(0);
                    mapTypeBtn.setTag(0);
                    mapTypeBtn.setBackgroundResource(R.drawable.ic_map_type_normal);
                } else {
                    mapLayout.setMapType(1);
                    mapTypeBtn.setTag(1);
                    mapTypeBtn.setBackgroundResource(R.drawable.ic_map_type_satellite);
                }
                break;

            case R.id.map_zoom_btn:
                // A tag of true means the map is enlarged. The map width animates over 500 ms
                // between 315 dp and mLayout's full width. The button is disabled during the run
                // so a second tap cannot start a competing animator, and its icon is swapped at
                // the end.
                final boolean isZoom = !(boolean) mapZoomBtn.getTag();
                mapZoomBtn.setTag(isZoom);
                ValueAnimator valueAnimator;
                if (isZoom) {
                    valueAnimator = ValueAnimator.ofInt(ViewUtils.dp2px(getContext(), 315), mLayout.getWidth());
                } else {
                    valueAnimator = ValueAnimator.ofInt(mLayout.getWidth(), ViewUtils.dp2px(getContext(), 315));
                }
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int currentWidth = (Integer) animation.getAnimatedValue();
                        mapLayout.getLayoutParams().width = currentWidth;
                        mapLayout.requestLayout();
                    }
                });

                valueAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        mapZoomBtn.setEnabled(false);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mapZoomBtn.setEnabled(true);
                        if (isZoom) {
                            mapZoomBtn.setImageResource(R.drawable.ic_map_small);
                        } else {
                            mapZoomBtn.setImageResource(R.drawable.ic_map_big);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });

                valueAnimator.setDuration(500);
                valueAnimator.start();

                break;

            case R.id.delete_marker_btn:
                // Marker deletion, like marker adding, is refused while a waypoint flight runs.
                if (!pointFlying)
                    mapLayout.cleanAllMarker();
                break;

            case R.id.delete_single_marker_btn:
                if (!pointFlying)
                    mapLayout.cleanLastMarker();
                break;

            case R.id.marker_send_btn:
                if (lowPower) {
                    showLowPowerToast();
                    return;
                }
                // With no markers there is nothing to send, so no dialog opens.
                if (mapLayout.getAllLngLat().isEmpty()) {
                    return;
                }
                final UnLookDialog markerDialog = new UnLookDialog(getContext());
                markerDialog.setTitle(R.string.marker_dialog_title);
                markerDialog.setMessage(R.string.marker_dialog_message);
                markerDialog.setOnUnLockListener(new SlideUnLockView.OnUnLockListener() {
                    @Override
                    public void onSuccess() {
                        markerDialog.dismiss();
                        // Frame layout: four fixed header bytes ending with CMD_WAYPOINTS, then
                        // eight bytes per marker (longitude, then latitude), then an XOR checksum
                        // in the last byte. The 133 bytes leave room for (133 - 5) / 8 = 16
                        // markers, and unused slots stay 0.
                        byte[] markerFrame = new byte[133];
                        markerFrame[0] = 90;
                        markerFrame[1] = 85;
                        markerFrame[2] = -127;
                        markerFrame[3] = AnalysisUtils.CMD_WAYPOINTS;
                        int index = 4;
                        for (LngLat lngLat : mapLayout.getAllLngLat()) {
                            // Each coordinate is sent as a big-endian int of degrees x 10^7. For
                            // example, 116.3974 becomes 1163974000, sent from its most to its
                            // least significant byte. The cast to byte keeps only the low 8 bits,
                            // so the sign extension of >> on a negative coordinate does not change
                            // the result.
                            int longitude = (int) (lngLat.getLongitude() * 10000000);
                            int latitude = (int) (lngLat.getLatitude() * 10000000);
                            markerFrame[index++] = (byte) ((longitude & 0xff000000) >> 24);
                            markerFrame[index++] = (byte) ((longitude & 0x00ff0000) >> 16);
                            markerFrame[index++] = (byte) ((longitude & 0x0000ff00) >> 8);
                            markerFrame[index++] = (byte) ((longitude & 0x000000ff));
                            markerFrame[index++] = (byte) ((latitude & 0xff000000) >> 24);
                            markerFrame[index++] = (byte) ((latitude & 0x00ff0000) >> 16);
                            markerFrame[index++] = (byte) ((latitude & 0x0000ff00) >> 8);
                            markerFrame[index++] = (byte) ((latitude & 0x000000ff));
                        }
                        // XOR of every byte from index 2 to the end, leaving out the first two.
                        // The last byte is still 0 while the loop runs, so it has no effect before
                        // the checksum is written into it.
                        byte checksum = 0;
                        for (int i = 2; i < markerFrame.length; i++) {
                            checksum ^= markerFrame[i];
                        }
                        markerFrame[markerFrame.length - 1] = checksum;
                        // Seconds to wait for an end status: 10 for the first marker and 9 for
                        // each further one. For example, 3 markers give 10 + 2 x 9 = 28.
                        pointFlyOutTime = 10 + (mapLayout.getAllLngLat().size() - 1) * 9;
                        // playType 4 sends the frame over TCP, and any other value over UDP.
                        if (4 == PlayInfo.playType) {
                            MyApplication.getInstance().writeTCPCmd(markerFrame);
                        } else {
                            MyApplication.getInstance().writeUDPCmd(markerFrame);
                        }
                    }
                });
                markerDialog.show();
                break;

            case R.id.close_log_btn:
                // Closing the log also empties it. Because addLog() appends only while logSv is
                // visible, nothing accumulates on screen while it is hidden.
                logTv.setText(null);
                logSv.setVisibility(View.GONE);
                logControlLayout.setVisibility(View.GONE);
                break;

            case R.id.clean_log_btn:
                logTv.setText(null);
                break;

            case R.id.log_scroll_btn:
                // The button text names the action the next tap will take, not the current state.
                boolean isScroll = !(boolean) logScrollBtn.getTag();
                if (isScroll) {
                    logScrollBtn.setText("关闭滚动");
                } else {
                    logScrollBtn.setText("开启滚动");
                }
                logScrollBtn.setTag(isScroll);
                break;

            case R.id.gps_follow_btn:
                // The tag false means GPS follow is off. lowPower blocks only turning it on;
                // turning it off always works. Confirming sets both tags true and greys the
                // tracking button.
                if (!(boolean) gpsFollowBtn.getTag()) {
                    if (lowPower) {
                        showLowPowerToast();
                        return;
                    }
                    final UnLookDialog gpsFollowDialog = new UnLookDialog(getContext());
                    gpsFollowDialog.setTitle(R.string.gps_follow_dialog_title);
                    gpsFollowDialog.setMessage(R.string.gps_follow_dialog_message);
                    gpsFollowDialog.setOnUnLockListener(new SlideUnLockView.OnUnLockListener() {
                        @Override
                        public void onSuccess() {
                            gpsFollowDialog.dismiss();
                            sendFollowThread.setFollow(true);
                            gpsFollowBtn.setTag(true);
                            gpsFollowBtn.setBackgroundResource(R.drawable.ic_gps_follow_on);
                            gpsFollowBtn.setTag(R.id.gps_follow_btn,true);
                            ViewUtils.setEnabledByAlpha(trackBtn,false);
                        }
                    });
                    gpsFollowDialog.show();
                } else {
                    sendFollowThread.setFollow(false);
                    gpsFollowBtn.setTag(false);
                    gpsFollowBtn.setBackgroundResource(R.drawable.ic_gps_follow_off);
                    gpsFollowBtn.setTag(R.id.gps_follow_btn,false);
                    ViewUtils.setEnabledByAlpha(trackBtn,true);
                }
                break;
            case R.id.remote_control_v_iv:
                // A tap within 1000 ms of the previous one adds to the count, and a slower tap
                // resets it to 0. The first tap of a burst therefore counts 0, and the seventh
                // quick tap reaches 6 and opens the on-screen log.
                long currentClickTime = System.currentTimeMillis();
                if (currentClickTime - remoteControlClickTime < 1000) {
                    remoteControlClickCount++;
                } else {
                    remoteControlClickCount = 0;
                }
                remoteControlClickTime = currentClickTime;
                if (remoteControlClickCount >= 6) {
                    remoteControlClickCount = 0;
                    logSv.setVisibility(View.VISIBLE);
                    logControlLayout.setVisibility(View.VISIBLE);
                    Toast.makeText(getContext(), "显示日志", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.gps_status_iv:
                // Same counting as the remote-control icon, but the third quick tap (count 2)
                // opens SeekPlaneActivity. The icon is then disabled for 1500 ms by
                // NOTIFY_TYPE_GPS_STATUS_IV, so one burst cannot open the screen twice.
                long currentGpsClickTime = System.currentTimeMillis();
                if (currentGpsClickTime - gpsButtonClickTime < 1000) {
                    gpsButtonClickCount++;
                } else {
                    gpsButtonClickCount = 0;
                }
                gpsButtonClickTime = currentGpsClickTime;
                if (gpsButtonClickCount >= 2) {
                    gpsButtonClickCount = 0;
                    gpsStatusIv.setEnabled(false);
                    startActivity(SeekPlaneActivity.class);
                    myHandler.sendEmptyMessageDelayed(NOTIFY_TYPE_GPS_STATUS_IV, 1500);
                    break;
                }
                break;
        }
    }

    /**
     * Starts or stops video through FunctionUtils, with sound on if audioRecordBtn's tag is true.
     * The listener keeps recVideoBtn's tag in step with the real state, and while recording it
     * disables the photo, album, VR, reverse and audio buttons both visually and for clicks.
     */
    private void record(boolean isRecording) {
        FunctionUtils.OnRecordListener onRecordListener = new FunctionUtils.OnRecordListener() {
            @Override
            public void onStart() {
                recVideoBtn.setTag(true);

                ViewUtils.setEnabledByAlpha(photoBtn, false);
                ViewUtils.setEnabledByAlpha(albumBtn, false);
                ViewUtils.setEnabledByAlpha(vrBtn, false);
                ViewUtils.setEnabledByAlpha(revBtn, false);
                ViewUtils.setEnabledByAlpha(audioRecordBtn, false);
                photoBtn.setEnabled(false);
                albumBtn.setEnabled(false);
                vrBtn.setEnabled(false);
                revBtn.setEnabled(false);
                audioRecordBtn.setEnabled(false);

                //录像开始后，开启录像按钮的闪烁动画；
                recVideoBtn.setBackgroundResource(R.drawable.anim_reco);
                ((AnimationDrawable) recVideoBtn.getBackground()).start();
            }

            @Override
            public void onStop() {
                recVideoBtn.setTag(false);

                ViewUtils.setEnabledByAlpha(photoBtn, true);
                ViewUtils.setEnabledByAlpha(albumBtn, true);
                ViewUtils.setEnabledByAlpha(vrBtn, true);
                ViewUtils.setEnabledByAlpha(revBtn, true);
                ViewUtils.setEnabledByAlpha(audioRecordBtn, true);
                photoBtn.setEnabled(true);
                albumBtn.setEnabled(true);
                vrBtn.setEnabled(true);
                revBtn.setEnabled(true);
                audioRecordBtn.setEnabled(true);


                //录像结束后，关闭录像按钮的闪烁动画
                recVideoBtn.setBackgroundResource(R.drawable.ic_video_off);
            }
        };
        FunctionUtils.record(ControlActivity.this, ((boolean) audioRecordBtn.getTag()), isRecording, onRecordListener);
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, the main
     * thread, so every case may touch views. Besides the named constants it handles raw ids: 2004
     * (first frame), 180501 (countdown step), 180502 (record toggle), 180600 (target lost), 180601
     * (tracker box) and 180602 (timing log).
     */
    @SuppressLint({"HandlerLeak", "SetTextI18n"})
    private Handler myHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {

                // The tag flips to false before the fade starts, so any later 2004 does nothing.
                // onCbData() also checks the tag before posting this message.
                case 2004:
                    //首帧画面到达后，淡出背景图
                    if ((boolean) backgroundIv.getTag()) {
                        backgroundIv.setTag(false);
                        ObjectAnimator backgroundAlpha = ObjectAnimator.ofFloat(backgroundIv, "alpha", 1.0f, 0.0f);
                        backgroundAlpha.setDuration(1000);
                        backgroundAlpha.start();
                    }
                    break;

                // Final countdown step. It takes the photo, flashes backgroundIv white from 0.9 to
                // 0 alpha over 800 ms (the view is visible only during the fade), and re-arms the
                // hand detector 1200 ms later, after the flash has ended.
                case NOTIFY_PHOTO:
                    photoBtn.callOnClick();
                    backgroundIv.setBackgroundColor(Color.WHITE);
                    ObjectAnimator alpha = ObjectAnimator.ofFloat(backgroundIv, "alpha", 0.9f, 0.0f);
                    alpha.setDuration(800);
                    alpha.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            backgroundIv.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            backgroundIv.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    alpha.start();
                    myHandler.sendEmptyMessageDelayed(NOTIFY_CONTINUE_DETECTOR, 1200);
                    break;

                case NOTIFY_CONTINUE_DETECTOR:
                    // Re-arms detection and sets both the current and the last hand to -1, so
                    // detection restarts with no hand recorded.
                    LogUtils.i("---clean---");
                    if (detectorHandThread != null) {
                        detectorHandThread.setAction(true);
                        detectorHandThread.setNowHand(-1);
                        detectorHandThread.setLastHand(-1);
                    }
                    break;

                case NOTIFY_TYPE_STREAM_INFO:
                    streamInfoTv.setText(((String) msg.obj));
                    break;

                case NOTIFY_TYPE_GPS_STATUS_IV:
                    gpsStatusIv.setEnabled(true);
                    break;

                // Reached only when no waypoint end status arrived within pointFlyOutTime seconds.
                // An end status removes this message before it fires.
                case NOTIFY_STOP_POINT_FLYING:
                    pointFlying = false;
                    break;

                case NOTIFY_HIDE_FLY_ALERT:
                    planeAlertTv.setText("");
                    break;

                // Alert text from cmdId 4027, with surrounding spaces trimmed. A text equal to the
                // last one is not logged again, but it is still displayed.
                case NOTIFY_UPDATE_FLY_ALERT:

                    String currentAlertStr = (String) msg.obj;
                    currentAlertStr = currentAlertStr.trim();
                    if (!currentAlertStr.equals(lastAlertLog)) {
                        addLog(currentAlertStr);
                        lastAlertLog = currentAlertStr;
                    }

                    // While the aircraft is not flying, the compass-failure alert blanks the label
                    // and reschedules the hide, and break leaves the whole case. In flight it
                    // falls through to the mapping below, matches nothing, and is shown as
                    // received for 5 s.
                    if ("指南针故障,需手动返航和降落".equals(currentAlertStr) || "Prompt Compass failure,manual return and landing".equals(currentAlertStr)
                            || currentAlertStr.contains("manual return and landing")) {
                        if (!isFlying()) {
                            planeAlertTv.setText("");
                            myHandler.removeMessages(NOTIFY_HIDE_FLY_ALERT);
                            myHandler.sendEmptyMessageDelayed(NOTIFY_HIDE_FLY_ALERT, 1000);
                            break;
                        }
                    } else {
                        // Other texts are shown raw first and replaced below by a localized string
                        // when one is known. Each new alert restarts the 5 s hide timer.
                        planeAlertTv.setText(currentAlertStr);
                        myHandler.removeMessages(NOTIFY_HIDE_FLY_ALERT);
                        myHandler.sendEmptyMessageDelayed(NOTIFY_HIDE_FLY_ALERT, 5000);
                    }

                    //中英文提示归为同一类，再换成本地化文字
                    int alertType = -1;
                    // Only an exact match of the trimmed text counts, so a change in spacing or
                    // spelling from the aircraft lands on -1 and the raw text is shown.
                    switch (currentAlertStr) {
                        case "指南针受到干扰,打开螺旋桨臂?移动无人机或者校准指南针":
                        case "Compass interfered, spread propeller arm? Take away the drone or calibrate compass":
                            alertType = 0;
                            break;
                        case "指南针校准成功":
                        case "Compass calibration okay":
                            alertType = 2;
                            break;
                        case "把飞机放在水平地面进行水平校准":
                        case "Place the drone in a horizontal plane to calibrate the posture":
                            alertType = 4;
                            break;
                        case "指南针校准":
                        case "Compass calibration":
                            alertType = 6;
                            break;
                        case "水平校准成功":
                        case "Vertical calibration OK":
                            alertType = 8;
                            break;
                        case "电机保护":
                        case "Motor protection":
                            alertType = 10;
                            break;
                        case "四轴电压低":
                        case "Drone low voltage":
                            alertType = 12;
                            break;
                        case "陀螺仪校准成功":
                        case "Gyroscope okay":
                            alertType = 14;
                            break;
                        case "姿态模式":
                        case "Attitude mode":
                            alertType = 16;
                            break;
                        case "GPS模式":
                        case "GPS mode":
                            alertType = 18;
                            break;
                        case "等待GPS信号":
                        case "Waiting for GPS signal":
                            alertType = 20;
                            break;
                        case "GPS信号弱":
                        case "GPS satellite signal weak":
                            alertType = 22;
                            break;
                        case "手机GPS信号低,稍等或者换个空旷的地方":
                        case "Phone GPS signal too weak, wait for a minute or change another open place":
                            alertType = 24;
                            break;
                        case "手机跟四轴距离太远或者手机GPS信号低":
                        case "Phone far away from the drone or  phone GPS precision is low":
                            alertType = 26;
                            break;
                        case "跟随":
                        case "Follow Me ready":
                            alertType = 28;
                            break;
                        case "退出跟随":
                        case "Exit Follow me":
                            alertType = 30;
                            break;
                        case "已锁定环绕中心点,通过摇杆调整环绕范围后按键开始环绕飞行":
                        case "Locked around center point":
                            alertType = 32;
                            break;
                        case "开始环绕,通过摇杆或者按键退出":
                        case "Start surround":
                            alertType = 34;
                            break;
                        case "取消环绕":
                        case "Surround Exit":
                            alertType = 36;
                            break;
                        case "解锁再起飞":
                        case "Unlock and then take off":
                            alertType = 38;
                            break;
                        case "紧急停止":
                        case "Emergency stop":
                            alertType = 40;
                            break;
                        case "取消下降":
                        case "Cancle descend":
                            alertType = 42;
                            break;
                        case "可以起飞":
                        case "Ready to fly":
                            alertType = 44;
                            break;
                        case "飞行":
                        case "Fly":
                            alertType = 46;
                            break;
                        case "上升":
                        case "Ascend":
                            alertType = 48;
                            break;
                        case "下降":
                        case "Descend":
                            alertType = 50;
                            break;
                        case "返回起飞点":
                        case "Return home":
                            alertType = 52;
                            break;
                        case "没有遥控器信号":
                        case "Remote control connection fails":
                            alertType = 54;
                            break;
                        case "跟随数据连接信号弱":
                        case "Follow me data weak":
                            alertType = 56;
                            break;
                        case "遥控器电压低":
                        case "Remote control low voltage":
                            alertType = 58;
                            break;
                        case "停止返航":
                        case "Stop return home":
                            alertType = 60;
                            break;
                        case "到达高度限制":
                        case "Height limited":
                            alertType = 62;
                            break;
                        case "到达限制距离":
                        case "Distance limited":
                            alertType = 64;
                            break;
                        // This alert has only an English form.
                        case "Follow Me mode only works within 50m and good GPS precision":
                            alertType = 66;
                            break;
                    }
                    String s = null;
                    switch (alertType) {
                        case 0:
                            s = getString(R.string.text_compass_interfered);
                            break;
                        case 2:
                            s = getString(R.string.text_campass_ok);
                            break;
                        case 4:
                            s = getString(R.string.text_horizontal_hint);
                            break;
                        case 6:
                            s = getString(R.string.text_compass_calibration);
                            break;
                        case 8:
                            s = getString(R.string.text_vertical_calibration);
                            break;
                        case 10:
                            s = getString(R.string.text_motor_protecttion);
                            break;
                        case 12:
                            s = getString(R.string.text_low_voltage);
                            break;
                        case 14:
                            s = getString(R.string.text_gyroscope_okay);
                            break;
                        case 16:
                            s = getString(R.string.text_attitude_mode);
                            break;
                        case 18:
                            s = getString(R.string.text_gps_mode);
                            break;
                        case 20:
                            s = getString(R.string.text_waiting_gps);
                            break;
                        case 22:
                            s = getString(R.string.text_weak_gps);
                            break;
                        case 24:
                            // Weak phone GPS also switches GPS follow off: icon, tag and
                            // sendFollowThread. The toast appears only when the keyed tag shows
                            // the user has just turned follow on.
                            s = getString(R.string.text_phone_gps_weak);
                            if ((boolean) gpsFollowBtn.getTag(R.id.gps_follow_btn) && (boolean) gpsFollowBtn.getTag()) {
                                showCenterToast(R.string.inaccurate_accuracy);
                            }
                            gpsFollowBtn.setBackgroundResource(R.drawable.ic_gps_follow_off);
                            gpsFollowBtn.setTag(false);
                            ViewUtils.setEnabledByAlpha(trackBtn, true);
                            sendFollowThread.setFollow(false);
                            break;
                        case 26:
                            s = getString(R.string.text_phone_away);
                            break;
                        case 28:
                            s = getString(R.string.text_follow);
                            break;
                        case 30:
                            s = getString(R.string.text_exit_follow);
                            break;
                        case 32:
                            s = getString(R.string.text_lock_around);
                            break;
                        case 34:
                            s = getString(R.string.text_start_surround);
                            break;
                        case 36:
                            s = getString(R.string.text_surround_exit);
                            break;
                        case 38:
                            s = getString(R.string.text_unlock);
                            break;
                        case 40:
                            s = getString(R.string.text_emergency);
                            break;
                        case 42:
                            s = getString(R.string.text_cancel_descend);
                            break;
                        case 44:
                            s = getString(R.string.text_ready_fly);
                            break;
                        case 46:
                            s = getString(R.string.text_fly);
                            break;
                        case 48:
                            s = getString(R.string.text_ascend);
                            break;
                        case 50:
                            s = getString(R.string.text_descend);
                            break;
                        case 52:
                            // Return home resets every follow mode. GPS follow is turned off,
                            // tracking runs the usual stop sequence, all waypoint markers are
                            // removed and pointFlying is cleared.
                            s = getString(R.string.text_return);
                            ViewUtils.setEnabledByAlpha(gpsFollowBtn, true);
                            gpsFollowBtn.setTag(false);
                            gpsFollowBtn.setBackgroundResource(R.drawable.ic_gps_follow_off);
                            if (sendFollowThread != null) {
                                sendFollowThread.setFollow(false);
                            }
                            //同时取消跟随
                            if (trackThread != null) {
                                trackThread.cancel();
                                showToast(R.string.clear_the_picture_frame);
                            }
                            trackThread = null;
                            trackBtn.setTag(false);
                            trackBtn.setBackgroundResource(R.drawable.ic_track_off);
                            followView.setTouch(false);
                            FollowUtils.cancelPid();
                            if (sendControlThread != null) {
                                sendControlThread.setRotate(64);
                            }
                            ViewUtils.setEnabledByAlpha(trackBtn, true);
                            myHandler.sendEmptyMessageDelayed(NOTIFY_CLEAN_FOLLOW_RECT, 200);
                            myHandler.sendEmptyMessageDelayed(NOTIFY_CLOSE_SEND_CONTROL, 1000);
                            mapLayout.cleanAllMarker();
                            pointFlying = false;
                            break;
                        case 54:
                            s = getString(R.string.text_control_signal_fail);
                            break;
                        case 56:
                            s = getString(R.string.text_follow_sianal_weak);
                            break;
                        case 58:
                            s = getString(R.string.text_control_low_voltage);
                            break;
                        case 60:
                            // Stop-return resets the screen only when return home was turned on
                            // here, that is when goHomeBtn's tag is true.
                            s = getString(R.string.text_stop_return);
                            if ((boolean) goHomeBtn.getTag()) {
                                setDefaultStatus();
                            }
                            break;
                        case 62:
                            s = getString(R.string.text_height_limit);
                            break;
                        case 64:
                            s = getString(R.string.text_distance_limited);
                            break;
                        case 66:
                            s = getString(R.string.text_follow_allow);
                            break;
                    }
                    // Unmapped alerts keep their raw text, so the label is never left holding the
                    // earlier raw text as a stale translation.
                    if (s == null) {
                        s = currentAlertStr;
                    }
                    planeAlertTv.setText(s);
                    myHandler.removeMessages(NOTIFY_HIDE_FLY_ALERT);
                    myHandler.sendEmptyMessageDelayed(NOTIFY_HIDE_FLY_ALERT, 5000);
                    break;

                // Ends the one-second take-off pulse by setting the value back to 0. Any close
                // already pending is replaced by one 500 ms from now, after the reset.
                case NOTIFY_TO_FLY:
                    if (sendControlThread != null) {
                        sendControlThread.setToFlyValue(0);
                    }
                    toFlyBtn.setEnabled(true);
                    toFlyBtn.setBackgroundResource(TO_FLY_RES[0]);
                    myHandler.removeMessages(NOTIFY_CLOSE_SEND_CONTROL);
                    myHandler.sendEmptyMessageDelayed(NOTIFY_CLOSE_SEND_CONTROL, 500);
                    break;

                case NOTIFY_TO_LAND:
                    if (sendControlThread != null) {
                        sendControlThread.setToLandValue(0);
                    }
                    toLandBtn.setEnabled(true);
                    toLandBtn.setBackgroundResource(TO_LAND_RES[0]);
                    myHandler.removeMessages(NOTIFY_CLOSE_SEND_CONTROL);
                    myHandler.sendEmptyMessageDelayed(NOTIFY_CLOSE_SEND_CONTROL, 500);
                    break;

                case NOTIFY_CLEAN_FOLLOW_RECT:
                    followView.cleanView();
                    break;

                // Goes through closeSendControl(), so the thread survives while tracking or return
                // home is on.
                case NOTIFY_CLOSE_SEND_CONTROL:
                    closeSendControl();
                    break;

                // Countdown step. Each step plays the sound, shrinks the number from 18x to 1x
                // while fading it out over 900 ms, and posts the next step 1 s later. A null or
                // "3" text (which also vibrates) posts "2", "2" posts "1", and any other text
                // posts NOTIFY_PHOTO.
                case 180501:
                    SoundPoolUtil.play(getContext(), R.raw.countdown);

                    AnimationSet countDownAnimationSet = new AnimationSet(true);
                    ScaleAnimation countDownAnimation = new ScaleAnimation(18, 1, 18, 1,
                            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    countDownAnimation.setDuration(900);
                    countDownAnimationSet.addAnimation(countDownAnimation);
                    AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
                    alphaAnimation.setDuration(900);
                    countDownAnimationSet.addAnimation(alphaAnimation);
                    countDownAnimationSet.setFillAfter(true);

                    String countDownText = msg.obj == null ? "3" : (String) msg.obj;
                    handCountDownTv.setText(countDownText);
                    handCountDownTv.startAnimation(countDownAnimationSet);

                    // A new Message is built because the one being handled is recycled once
                    // handleMessage() returns, so it cannot be posted again.
                    Message countDownMessage = new Message();
                    countDownMessage.what = 180501;
                    switch (countDownText) {
                        case "3":
                            vibrate();
                            countDownMessage.obj = "2";
                            myHandler.sendMessageDelayed(countDownMessage, 1000);
                            break;
                        case "2":
                            countDownMessage.obj = "1";
                            myHandler.sendMessageDelayed(countDownMessage, 1000);
                            break;
                        default:
                            myHandler.sendEmptyMessageDelayed(NOTIFY_PHOTO, 1000);
                            break;
                    }
                    break;

                // Toggles video through the record button's own click handler, then re-arms the
                // hand detector after 3 s.
                case 180502:
                    recVideoBtn.callOnClick();
                    vibrate();
                    SoundPoolUtil.play(getContext(), R.raw.video_rec);
                    myHandler.sendEmptyMessageDelayed(NOTIFY_CONTINUE_DETECTOR, 3000);
                    break;

                // Box from the tracker in 1280 x 720 frame units, as x, y, width, height. Any
                // field equal to 0 makes the box be ignored, including a box touching the left or
                // top edge.
                case 180601:
                    int[] followData = (int[]) msg.obj;
                    if (followData[0] != 0 && followData[1] != 0 &&
                            followData[2] != 0 && followData[3] != 0) {

                        //画框

                        Rect rect = new Rect();
                        // Scaled back to screen pixels. For example, with coefficient 0.667, x 640
                        // gives left 960 and width 200 gives 300, so right is 1260.
                        rect.left = (int) (followData[0] / coefficientX);
                        rect.top = (int) (followData[1] / coefficientY);
                        rect.right = (rect.left + (int) (followData[2] / coefficientX));
                        rect.bottom = (rect.top + (int) (followData[3] / coefficientY));
                        followView.setFollowRect(rect);

                        //让飞机跟着移动
                        //获取中心点 从而获取偏移角度
                        int pidRotate = FollowUtils.getPidRotate(followData[0] + followData[2] / 2);

                        // Steering uses the box centre in frame units, x + width / 2 (740 for the
                        // box above). It is sent only while isFollow is true, so the box keeps
                        // drawing after a loss but the aircraft is not steered.
                        if (isFollow) {
                            if (sendControlThread != null) {
                                sendControlThread.setRotate(pidRotate);
                            }
                        }
                    }

                    break;

                case 180602:
                    LogUtils.i("跟随耗时：" + msg.obj);
                    break;

                case NOTIFY_TYPE_PHOTO:
                    photoBtn.setBackgroundResource(R.drawable.ic_photo);
                    break;

                // The target is lost: isFollow goes false, the PID is reset, rotate 64 is sent and
                // the box is cleared after 200 ms. trackThread keeps running, so the user can pick
                // a new target without unlocking again.
                case 180600:
                    isFollow = false;
                    LogUtils.e("跟丢了！！！！");
                    FollowUtils.cancelPid();
                    if (sendControlThread != null) {
                        sendControlThread.setRotate(64);
                    }
                    myHandler.sendEmptyMessageDelayed(NOTIFY_CLEAN_FOLLOW_RECT, 200);
                    showToast(R.string.lost_please_reselect_the_target);
                    break;

                case NOTIFY_TO_CLOSE_PHOTO_ANIM:
                    ((AnimationDrawable) photoAnim.getBackground()).stop();
                    photoAnim.setVisibility(View.GONE);
                    photoBtn.setBackgroundResource(R.drawable.ic_photo);
                    break;
            }
        }
    };

    /**
     * Opens a record stamped with the current time only if none is open. Calling it on every
     * distance frame and at take-off therefore keeps a single record per flight.
     */
    private void initFlightBean() {
        if (flightBean == null) {
            flightBean = new FlightBean();
            flightBean.setDate(System.currentTimeMillis());
        }
    }

    /**
     * Saves the open record and closes it, so the next distance frame or take-off starts a new
     * one. With no open record it only logs an error.
     */
    private void saveFlightBean() {
        if (flightBean != null) {
            if (flightDao == null) {
                flightDao = new FlightDao(getContext());
            }
            flightDao.save(flightBean);
            LogUtils.i("保存飞行记录 " + flightBean);
            flightBean = null;
        } else {
            LogUtils.e("保存飞行记录失败");
        }
    }

    /**
     * Turns GPS follow and return home off after the aircraft stops or ends a return. The delayed
     * close is posted only when a control thread exists, and by then goHomeBtn's tag is already
     * false, so the close depends only on tracking.
     */
    private void setDefaultStatus() {
        ViewUtils.setEnabledByAlpha(gpsFollowBtn, true);
        gpsFollowBtn.setTag(false);
        gpsFollowBtn.setBackgroundResource(R.drawable.ic_gps_follow_off);
        sendFollowThread.setFollow(false);
        ViewUtils.setEnabledByAlpha(trackBtn, true);

        goHomeBtn.setBackgroundResource(R.drawable.ic_go_home_off);
        goHomeBtn.setTag(false);
        if (sendControlThread != null) {
            sendControlThread.setGoHome(0);
            myHandler.sendEmptyMessageDelayed(NOTIFY_CLOSE_SEND_CONTROL, 1000);
        }
    }


    /**
     * A running thread is reused, so overlapping commands such as take-off during tracking share
     * one thread.
     */
    private void startSendControl() {
        if (sendControlThread == null) {
            sendControlThread = new SendControlThread();
            sendControlThread.start();
        }
    }

    /**
     * Stops the thread only when neither tracking nor return home still needs it. Delayed close
     * messages from finished commands therefore cannot cut those two off.
     */
    private void closeSendControl() {
        if (!(boolean) trackBtn.getTag() && !(boolean) goHomeBtn.getTag()) {
            realCloseSendControl();
        }
    }

    /**
     * Stops the thread unconditionally. The next startSendControl() call creates a fresh one.
     */
    private void realCloseSendControl() {
        if (sendControlThread != null) {
            sendControlThread.cancel();
            sendControlThread = null;
        }
    }

    /**
     * Handles decoded aircraft frames, chosen by cmdId. The alert text is posted to myHandler;
     * every other case updates views and fields right here.
     */
    @Override
    @SuppressLint({"SetTextI18n", "ResourceAsColor"})
    public void data(int cmdId, byte[] data) {
        switch (cmdId) {

            case 4027:
                //飞机提示信息
                String alertStr = null;
                try {
                    // Alert bytes are decoded as GB2312 text, which covers both the Chinese and
                    // the English alerts matched in the handler.
                    alertStr = new String(data, "GB2312");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                Message planeAlertMessage = new Message();
                planeAlertMessage.what = NOTIFY_UPDATE_FLY_ALERT;
                planeAlertMessage.obj = alertStr;
                myHandler.sendMessage(planeAlertMessage);
                break;

            // Follow status 0 turns GPS follow off and frees tracking, and 1 turns it on. The
            // toast appears only when both tags are true, that is when the user has just confirmed
            // follow.
            case 194:
                //跟随模式状态
                if (data[0] == 0) {
                    if ((boolean) gpsFollowBtn.getTag(R.id.gps_follow_btn) && (boolean) gpsFollowBtn.getTag()) {
                        showCenterToast(R.string.inaccurate_accuracy);
                    }
                    gpsFollowBtn.setBackgroundResource(R.drawable.ic_gps_follow_off);
                    gpsFollowBtn.setTag(false);
                    ViewUtils.setEnabledByAlpha(trackBtn,true);
                    sendFollowThread.setFollow(false);
                } else if (1 == data[0]) {
                    gpsFollowBtn.setBackgroundResource(R.drawable.ic_gps_follow_on);
                    gpsFollowBtn.setTag(true);
                    sendFollowThread.setFollow(true);
                }
                // The keyed tag is cleared on every status frame, so only the first frame after
                // the user turns follow on can show the toast.
                gpsFollowBtn.setTag(R.id.gps_follow_btn, false);
                break;

            // Longitude and latitude are little-endian ints, with data[0] as the lowest byte, in
            // degrees x 10^7. For example, an int of 1163974000 gives 116.3974. The division is
            // done in float.
            case NOTIFY_TYPE_UPDATE_FLY_INFO_GPS:
                int nowPlaneLonInt = 0;
                nowPlaneLonInt |= (data[0] & 0xFF);
                nowPlaneLonInt |= ((data[1] & 0xFF) << 8);
                nowPlaneLonInt |= ((data[2] & 0xFF) << 16);
                nowPlaneLonInt |= ((data[3] & 0xFF) << 24);
                nowPlaneLon = nowPlaneLonInt / 10000000F;
                int nowPlaneLatInt = 0;
                nowPlaneLatInt |= (data[4] & 0xFF);
                nowPlaneLatInt |= ((data[5] & 0xFF) << 8);
                nowPlaneLatInt |= ((data[6] & 0xFF) << 16);
                nowPlaneLatInt |= ((data[7] & 0xFF) << 24);
                nowPlaneLat = nowPlaneLatInt / 10000000F;

                // A zero on either axis means no position yet, so the map, the saved last location
                // and the log are left alone.
                if (0 != nowPlaneLat && 0 != nowPlaneLon) {
                    if (ViewUtils.isVisible(mapLayout))
                        mapLayout.movePlane(nowPlaneLon, nowPlaneLat, nowPlaneAngle);
                    sharedPreferencesUtils.savePlaneLastLocation(nowPlaneLon, nowPlaneLat);

                    // The phone part is empty until sendFollowThread has a location. The whole
                    // line is logged only when it differs from the last one.
                    String phoneLocation = sendFollowThread.getMyLocation() == null ? "" :
                            String.format("坐标:[%s , %s] 精度:%s", sendFollowThread.getMyLocation().getLongitude(),
                                    sendFollowThread.getMyLocation().getLatitude(), sendFollowThread.getAccuracy());
                    String gpsInfo = String.format("飞机坐标[%s , %s]  gps信号:%s  角度:%s  前后倾斜角度:%s  左右倾斜角度:%s  手机gps信息:%s",
                            (nowPlaneLon),
                            (nowPlaneLat),
                            gpsStatus,
                            nowPlaneAngle,
                            planeYAngle,
                            planeXAngle,
                            phoneLocation);
                    LogUtils.print(gpsInfo);
                    if (!gpsInfo.equals(lastGpsLog)) {
                        addLog(gpsInfo);
                        lastGpsLog = gpsInfo;
                    }
                }
                break;


            case NOTIFY_TYPE_UPDATE_FLY_INFO_DISTANCE:
                // Four 16-bit values, each in tenths: distance, height, horizontal speed and
                // vertical speed. For example, a raw 125 reads 12.5.
                byte[] distanceBytes = new byte[]{data[0], data[1]};
                float distance = ObjectUtils.byte2ToShort2(distanceBytes) / 10.0F;
                byte[] heightBytes = new byte[]{data[2], data[3]};
                float height = ObjectUtils.byte2ToShort2(heightBytes) / 10.0F;
                byte[] speedBytes = new byte[]{data[4], data[5]};
                float speed = ObjectUtils.byte2ToShort2(speedBytes) / 10.0F;
                byte[] vSpeedBytes = new byte[]{data[6], data[7]};
                float vSpeed = ObjectUtils.byte2ToShort2(vSpeedBytes) / 10.0F;

                // Negative distance and speed become 0. Height is zeroed only between -2 and 0, so
                // -1.5 gives 0 while -3.0 is kept.
                if (distance < 0){
                    distance = 0;
                }
                if ((height < 0 && height > -2)){
                    height = 0;
                }
                if (speed < 0){
                    speed = 0;
                }

                // data[8] is kept for the last three frames. Three 15s in a row reset the readouts
                // to zero and skip the rest of this case.
                if (flyInfoDistanceStats.size() >= 3) {
                    flyInfoDistanceStats.remove(0);
                }
                flyInfoDistanceStats.add(data[8]);
                if (flyInfoDistanceStats.size() >= 3 && flyInfoDistanceStats.get(0) == 15 &&
                        flyInfoDistanceStats.get(1) == 15 && flyInfoDistanceStats.get(2) == 15) {
                    distanceText.setText("0.0M");
                    heightText.setText("0.0M");
                    dSpeedText.setText("0.0M/S");
                    vSpeedText.setText("0.0M/S");
                    break;
                }

                // data[8] is a byte compared with 15, so any frame with status 15 leaves the
                // readouts, planeDistanceInfo, the log and the flight record untouched.
                if (data[8] != 0xF) {

                    //拼接字符
                    StringBuffer stringBuffer = new StringBuffer(String.format("D:%s H:%s DS:%s VS:%s",
                            distance,
                            height,
                            speed,
                            vSpeed));
                    planeDistanceInfo = stringBuffer.toString();

                    distanceText.setText((distance) + "M");
                    heightText.setText((height) + "M");
                    dSpeedText.setText((speed) + "M/S");
                    vSpeedText.setText((vSpeed) + "M/S");

                    // At 50 m or more GPS follow is switched off, button and sendFollowThread,
                    // and tracking is available again.
                    if (distance >= 50 && (boolean) gpsFollowBtn.getTag()) {
                        sendFollowThread.setFollow(false);
                        ViewUtils.setEnabledByAlpha(trackBtn, true);
                        gpsFollowBtn.setBackgroundResource(R.drawable.ic_gps_follow_off);
                        gpsFollowBtn.setTag(false);
                    }


                    // Beyond a distance of 1200 the raw frame is added to the log line in hex.
                    if (distance > 1200) {
                        stringBuffer.append("  byte:");
                        stringBuffer.append(ObjectUtils.bytesToHexString(data));
                    }

                    // A changed line is logged at once, and an unchanged one only on every 20th
                    // repeat. The counter is not cleared when the text changes, so it carries over
                    // between lines.
                    if (!stringBuffer.toString().equals(lastDistanceLog)) {
                        addLog(stringBuffer.toString());
                        lastDistanceLog = stringBuffer.toString();
                    } else {
                        filterDistanceLogCount++;
                        if (filterDistanceLogCount >= 20) {
                            filterDistanceLogCount = 0;
                            addLog(stringBuffer.toString());
                            lastDistanceLog = stringBuffer.toString();
                        }
                    }

                    // The record keeps the maximum distance, height and horizontal speed seen
                    // during the flight.
                    initFlightBean();
                    if (distance > flightBean.getDistance()) {
                        flightBean.setDistance(distance);
                    }
                    if (height > flightBean.getAltitude()) {
                        flightBean.setAltitude(height);
                    }
                    if (speed > flightBean.getSpeed()) {
                        flightBean.setSpeed(speed);
                    }
                }
                break;

            // A status of 1 or more shows the connected text in white, and anything lower shows
            // the connect prompt in blue. The icon changes only for statuses 0 to 3, which
            // GPS_STATUS_RES covers.
            case NOTIFY_TYPE_UPDATE_FLY_INFO_GPS_STATUS:
                gpsStatus = data[0];
                if (gpsStatus >= 1) {
                    gpsAlertTv.setTextColor(Color.WHITE);
                    gpsAlertTv.setText(getString(R.string.text_gps_connected));
                } else {
                    gpsAlertTv.setTextColor(Color.parseColor("#005da7"));
                    gpsAlertTv.setText(getString(R.string.text_gps_connect));
                }
                settingPopupWindow.setGPSValue(gpsStatus);
                if (gpsStatus >= 0 && gpsStatus < GPS_STATUS_RES.length) {
                    gpsStatusIv.setBackgroundResource(GPS_STATUS_RES[gpsStatus]);
                }
                break;

            // Heading is a big-endian 16-bit value, with data[0] as the high byte. For example,
            // 0x01, 0x2C gives 300.
            case NOTIFY_TYPE_UPDATE_FLY_INFO_ANGLE:
                int angle = 0;
                angle |= (data[1] & 0xFF);
                angle |= ((data[0] & 0xFF) << 8);
                nowPlaneAngle = angle;
                break;

            // Tilt values are kept as signed bytes and used only in the GPS log line.
            case NOTIFY_TYPE_UPDATE_FLY_INFO_HORIZONTAL_ANGLE:
                planeYAngle = data[0];
                planeXAngle = data[1];
                break;

            // Statuses 1 (received) and 2 (started) set pointFlying and restart the timeout of
            // pointFlyOutTime seconds. Statuses 3 and 4 end the flight on the map, and 5 only
            // clears the flag. Every end status cancels the timeout.
            case 4029:
                //航点飞行状态
                switch (data[0]) {
                    case 1:
                        LogUtils.i("飞机收到数据");
                        pointFlying = true;
                        myHandler.removeMessages(NOTIFY_STOP_POINT_FLYING);
                        myHandler.sendEmptyMessageDelayed(NOTIFY_STOP_POINT_FLYING, 1000 * pointFlyOutTime);
                        break;
                    case 2:
                        LogUtils.i("开始飞行");
                        showToast(getString(R.string.begin_flying));
                        pointFlying = true;
                        myHandler.removeMessages(NOTIFY_STOP_POINT_FLYING);
                        myHandler.sendEmptyMessageDelayed(NOTIFY_STOP_POINT_FLYING, 1000 * pointFlyOutTime);
                        break;
                    case 3:
                        LogUtils.i("飞行中断");
                        showToast(getString(R.string.flight_interruption));
                        mapLayout.finishFlying();
                        pointFlying = false;
                        myHandler.removeMessages(NOTIFY_STOP_POINT_FLYING);
                        break;
                    case 4:
                        LogUtils.i("飞行完成");
                        showToast(getString(R.string.flight_complete));
                        mapLayout.finishFlying();
                        pointFlying = false;
                        myHandler.removeMessages(NOTIFY_STOP_POINT_FLYING);
                        break;
                    case 5:
                        LogUtils.i("不适合飞行");
                        showToast(getString(R.string.unsuitable_flying));
                        pointFlying = false;
                        myHandler.removeMessages(NOTIFY_STOP_POINT_FLYING);
                        break;
                }
                break;

            // Remote video key. Code 32 stops a running recording, and 16 starts one and shows the
            // control panels if they are hidden.
            case 208:
                LogUtils.i("录像 " + data[0]);
                if (data[0] == 32 && (boolean) recVideoBtn.getTag()) {
                    record(false);
                }
                if (data[0] == 16 && !(boolean) recVideoBtn.getTag()) {
                    record(true);
                    if (!ViewUtils.isVisible(controlLayout1)) {
                        controlLayout1.setVisibility(View.VISIBLE);
                        controlLayout2.setVisibility(View.VISIBLE);
                        showControlBtn.setBackgroundResource(R.drawable.ic_control_on);
                    }
                }
                break;

            // callOnClick() runs the listener even on a disabled button, so this check is what
            // keeps a photo from being taken during a recording.
            case 209:
                if (!(boolean) recVideoBtn.getTag()) {
                    photoBtn.callOnClick();
                }
                break;

            // Percent text is red below 20 % and amber below 40 %. ElectricityUtils.newPlane()
            // gets the previous level from the tag (6 if unset) and returns the new one. Level 1
            // sets lowPower, levels 3 to 6 clear it, and any other result leaves the icon, the tag
            // and lowPower as they were.
            case 215:
                //飞机电力
                flyInfoPlaneV = ElectricityUtils.toFloat(data[0]);
                if (planeVIv.getTag() == null) {
                    planeVIv.setTag(6);
                }
                int lastPlaneLevel = (int) planeVIv.getTag();
                settingPopupWindow.setPlaneV(flyInfoPlaneV);
                planeVTx.setText(ElectricityUtils.planePercent(flyInfoPlaneV) + "%");

                if (ElectricityUtils.planePercent(flyInfoPlaneV) < 20)
                    planeVTx.setTextColor(Color.RED);
                else if (ElectricityUtils.planePercent(flyInfoPlaneV) < 40)
                    planeVTx.setTextColor(Color.parseColor("#f8c822"));
                else
                    planeVTx.setTextColor(Color.WHITE);

                switch (ElectricityUtils.newPlane(flyInfoPlaneV, lastPlaneLevel)) {
                    case 1:
                        lowPower = true;
                        planeVIv.setImageResource(PLANE_V_RES[0]);
                        planeVIv.setTag(1);
                        break;
                    case 3:
                        planeVIv.setImageResource(PLANE_V_RES[2]);
                        planeVIv.setTag(3);
                        lowPower = false;
                        break;
                    case 4:
                        planeVIv.setImageResource(PLANE_V_RES[3]);
                        planeVIv.setTag(4);
                        lowPower = false;
                        break;
                    case 5:
                        planeVIv.setImageResource(PLANE_V_RES[4]);
                        planeVIv.setTag(5);
                        lowPower = false;
                        break;
                    case 6:
                        planeVIv.setImageResource(PLANE_V_RES[5]);
                        planeVIv.setTag(6);
                        lowPower = false;
                        break;
                }
                break;

            // The log line pairs both voltages and follows the same dedupe as the distance log:
            // logged at once when it changes, and on every 20th repeat otherwise.
            case 216:
                //遥控器电力
                flyInfoControlV = ElectricityUtils.toFloat(data[0]);
                String log = "飞机电压=" + flyInfoPlaneV + "    遥控电压=" + flyInfoControlV;
                if (!log.equals(lastVoltageLog)) {
                    addLog(log);
                    lastVoltageLog = log;
                } else {
                    filterVoltageLogCount++;
                    if (filterVoltageLogCount >= 20) {
                        filterVoltageLogCount = 0;
                        addLog(log);
                        lastVoltageLog = log;
                    }
                }
                // A zero voltage shows the empty icon and leaves the stored level alone. Otherwise
                // the icon and text follow the same scheme as the aircraft battery.
                if (flyInfoControlV != 0) {
                    if (remoteControlVIv.getTag() == null) {
                        remoteControlVIv.setTag(6);
                    }
                    int lastControlLevel = (int) remoteControlVIv.getTag();
                    settingPopupWindow.setControlV(flyInfoControlV);
                    controlVTx.setText(ElectricityUtils.controlPercent(flyInfoControlV) + "%");
                    if (ElectricityUtils.controlPercent(flyInfoControlV) < 20) {
                        controlVTx.setTextColor(Color.RED);
                    } else if (ElectricityUtils.controlPercent(flyInfoControlV) < 40) {
                        controlVTx.setTextColor(Color.parseColor("#f8c822"));
                    } else {
                        controlVTx.setTextColor(Color.WHITE);
                    }
                    switch (ElectricityUtils.control(flyInfoControlV, lastControlLevel)) {
                        case 1:
                            remoteControlVIv.setImageResource(R.drawable.ic_remote_control_0);
                            break;
                        case 2:
                            remoteControlVIv.setImageResource(R.drawable.ic_remote_control_1);
                            break;
                        case 3:
                            remoteControlVIv.setImageResource(R.drawable.ic_remote_control_2);
                            break;
                        case 4:
                            remoteControlVIv.setImageResource(R.drawable.ic_remote_control_3);
                            break;
                        case 5:
                            remoteControlVIv.setImageResource(R.drawable.ic_remote_control_4);
                            break;
                        case 6:
                            remoteControlVIv.setImageResource(R.drawable.ic_remote_control_5);
                            break;
                    }
                    // control() is called again with the same arguments to store the level that
                    // was just shown, so the next frame compares against it.
                    remoteControlVIv.setTag(ElectricityUtils.control(flyInfoControlV, lastControlLevel));
                } else {
                    remoteControlVIv.setImageResource(R.drawable.ic_remote_control_0);
                }
                break;

            // Both battery levels go back to 6, the unset default, and the saved plane index
            // advances, just as finish() advances it.
            case 2016:
                planeVIv.setTag(6);
                remoteControlVIv.setTag(6);
                sharedPreferencesUtils.nextPlaneIndex();
                break;

            // Settings and flight status. Status 0 confirms the settings were received and 1
            // requests them. Status 3 is take-off, 2 and 8 are stops, and 0x0F is low power.
            case 4030:
                if (data[0] == 0) {
                    LogUtils.i("飞机收到设置数据");
                    if (settingPopupWindow != null) {
                        settingPopupWindow.sendSuccess();
                    }
                } else if (data[0] == 1) {
                    LogUtils.i("情求发送设置数据");
                    // setCount starts at 0, so the first re-send happens on the 51st request.
                    // After that it is reset to 0 and immediately raised to 1, so later re-sends
                    // come every 50th request.
                    if (setCount == 50) {
                        if (settingPopupWindow == null) {
                            settingPopupWindow = new SettingPopupWindow(getContext());
                        }
                        settingPopupWindow.sendSettingData();
                        setCount = 0;
                    }
                    setCount++;
                } else if (data[0] == 3) {
                    LogUtils.i("飞机起飞");
                    initFlightBean();
                    //显示飞机起飞点图标
                    if (0 != nowPlaneLon && 0 != nowPlaneLat) {
                        if (null != mapLayout && mapLayout.isInit()) {
                            LngLat nowLngLat = new LngLat(nowPlaneLon, nowPlaneLat);
                            mapLayout.showPlaneToFlyMarker(nowLngLat);
                        }
                    }
                } else if (data[0] == 2) {
                    LogUtils.i("飞机正常停止");
                    //停止后，立马保存飞行记录
                    saveFlightBean();
                    setDefaultStatus();
                    mapLayout.cleanPlaneToFlyMarker();
                } else if (data[0] == 8) {
                    LogUtils.i("飞机紧急停止");
                    //停止后，立马保存飞行记录
                    saveFlightBean();
                    setDefaultStatus();
                    mapLayout.cleanPlaneToFlyMarker();
                } else if (data[0] == 0x0F) {
                    lowPower = true;
                    if (planeVIv.getTag() == null) {
                        planeVIv.setTag(6);
                    }
                    if ((int) planeVIv.getTag() >= 2) {
                        planeVIv.setImageResource(PLANE_V_RES[1]);
                        planeVIv.setTag(2);
                    }
                    //同时取消跟随
                    if (trackThread != null) {
                        trackThread.cancel();
                        showToast(R.string.clear_the_picture_frame);
                    }
                    trackThread = null;
                    trackBtn.setTag(false);
                    trackBtn.setBackgroundResource(R.drawable.ic_track_off);
                    followView.setTouch(false);
                    FollowUtils.cancelPid();
                    if (sendControlThread != null) {
                        sendControlThread.setRotate(64);
                    }
                    ViewUtils.setEnabledByAlpha(gpsFollowBtn,true);
                    myHandler.sendEmptyMessageDelayed(NOTIFY_CLEAN_FOLLOW_RECT, 200);
                    myHandler.sendEmptyMessageDelayed(NOTIFY_CLOSE_SEND_CONTROL, 1000);
                }
                break;

            case 4031:
                int index = data[0];
                if (promptDialog == null) {
                    promptDialog = new AlertDialog.Builder(getContext()).create();
                }

                // Indexes 0 to 5 pick a message from R.array.prompt, and -1 blanks and hides the
                // dialog. Any other value shows the dialog with whatever message it had before, or
                // none.
                if (index >= 0 && index <= 5) {
                    promptDialog.setMessage(prompt[index]);
                }
                if (index == -1) {
                    promptDialog.setMessage("");
                    promptDialog.dismiss();
                } else {
                    promptDialog.show();
                }
                break;
        }
    }


    /**
     * Decoder callbacks from the base activity. Type 5 marks a frame and is forwarded only while
     * the placeholder is still up. Type 2 carries stream info text, decoded with the platform
     * default charset and shown through the handler.
     */
    @Override
    public void onCbData(int type, byte[] data, int len) {
        super.onCbData(type, data, len);
        switch (type) {
            case 5:
                if ((boolean) backgroundIv.getTag()) {
                    myHandler.sendEmptyMessage(2004);
                }
                break;

            case 2:
                String info = new String(data);
                Message streamInfoMessage = new Message();
                streamInfoMessage.what = NOTIFY_TYPE_STREAM_INFO;
                streamInfoMessage.obj = info;
                myHandler.sendMessage(streamInfoMessage);
                break;
        }
    }

    /**
     * Every non-null line goes to LogRecordUtils. It is also appended to the on-screen log with an
     * HH:mm:ss prefix, but only while that view is visible, and the view scrolls to the end when
     * logScrollBtn's tag is true.
     */
    private void addLog(String log) {
        if (null != log) {

            LogRecordUtils.addLog(log);

            if (ViewUtils.isVisible(logSv)) {
                SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss", Locale.US);//设置日期格式
                String logTime = "\n" + df.format(new Date(System.currentTimeMillis())) + " : " + log;
                logTv.append(logTime);
                if ((Boolean) logScrollBtn.getTag()) {
                    logSv.fullScroll(View.FOCUS_DOWN);
                }
            }
        }
    }

    /**
     * 飞机是否处于飞行状态
     */
    private boolean isFlying() {
        // Before the first distance frame planeDistanceInfo is null, which also counts as not all
        // zeros. Until then the result depends only on having a position.
        return !("D:0.0 H:0.0 DS:0.0 VS:0.0".equals(planeDistanceInfo)) && 0 != nowPlaneLat && 0 != nowPlaneLon;
    }

    /**
     * Vibrates for 200 ms, and does nothing on devices without a vibrator.
     */
    public void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(200);
        }
    }

    /**
     * The gesture string resource must contain both "[BITMAP0]" and "[BITMAP1]". Each 9-character
     * placeholder is covered by an image span, and indexOf() returns -1 for a missing one, which
     * setSpan() rejects.
     */
    public CharSequence getDetectorHandDialogTitle() {
        Bitmap bitmap0 = BitmapFactory.decodeResource(getResources(), R.drawable.img_detector_hand_type_0);
        Bitmap bitmap1 = BitmapFactory.decodeResource(getResources(), R.drawable.img_detector_hand_type_1);
        ImageSpan imageSpan0 = new ImageSpan(getContext(), bitmap0);
        ImageSpan imageSpan1 = new ImageSpan(getContext(), bitmap1);

        String title = getString(R.string.text_gesture);

        int bitmap0Start = title.indexOf("[BITMAP0]");
        int bitmap1Start = title.indexOf("[BITMAP1]");

        SpannableString ss = new SpannableString(title);
        ss.setSpan(imageSpan0, bitmap0Start, bitmap0Start + 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(imageSpan1, bitmap1Start, bitmap1Start + 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return ss;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Take the telemetry back from a screen opened meanwhile (the flight records).
        MyApplication.getInstance().setAnalysisListener(this);
        mapLayout.onResume();
        // Hand detection paused in onPause() resumes here.
        if (detectorHandThread != null) {
            detectorHandThread.setAction(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapLayout.onPause();
        // A running recording is stopped whenever the screen leaves the foreground, and hand
        // detection is paused until onResume().
        if ((boolean) recVideoBtn.getTag()) {
            record(false);
        }
        if (detectorHandThread != null) {
            detectorHandThread.setAction(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.i("--onDestroy--");
        // Each worker thread still set is cancelled and its field cleared, and the map view is
        // destroyed with the activity.
        mapLayout.onDestroy();
        if (sendControlThread != null) {
            sendControlThread.cancel();
            sendControlThread = null;
        }
        if (detectorHandThread != null) {
            detectorHandThread.cancel();
            detectorHandThread = null;
        }
        if (sendFollowThread != null) {
            sendFollowThread.cancel();
            sendFollowThread = null;
        }
        if (trackThread != null) {
            trackThread.cancel();
            trackThread = null;
        }
    }

    @Override
    public void finish() {
        // Every exit path (back button, back press, album) goes through here and advances the
        // saved plane index.
        super.finish();
        sharedPreferencesUtils.nextPlaneIndex();
    }


    /**
     * Times of the last accepted back press and the last photo tap. Both start at 0, so the first
     * press or tap is always accepted.
     */
    private long mExitTime;
    private long mPhotographLastTime;


    /**
     * 监听返回键
     * 点击两次后退出
     */
    @Override
    public void onBackPressed() {
        long nowTime = System.currentTimeMillis();//获取第一次按键时间
        // A second press within 2000 ms of the last one finishes the screen. The first press of a
        // pair only shows the toast and records the time.
        if ((nowTime - mExitTime) > 2000) {//比较两次按键时间差
            mExitTime = nowTime;
            showToast(getText(R.string.double_click_exit).toString());
        } else {
            finish();
        }
    }

    /**
     * 提示电压过低
     */
    public void showLowPowerToast() {
        showCenterToast(R.string.low_power_hint);
    }

    /**
     * 中间的土司
     */
    public void showCenterToast(@StringRes int resId) {
        Toast toast = Toast.makeText(getContext(), resId, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }


}
