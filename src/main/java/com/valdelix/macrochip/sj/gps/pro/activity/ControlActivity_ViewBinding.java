/*
 * Connects ControlActivity's view fields to the views in its layout and later disconnects them.
 * The one-argument constructor searches the activity window's decor view, so it only works once
 * the activity's content view has been set. The two-argument constructor looks up each id under
 * the given root and stores the view in the matching field. unbind nulls every field the
 * constructor assigned, then clears its own reference, so it can run only once per binding.
 */
package com.valdelix.macrochip.sj.gps.pro.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valdelix.baselibrary.widgets.CustomButton;
import com.valdelix.macrochip.sj.gps.pro.R;
import com.ws.maplibrary.CustomMapView;

public class ControlActivity_ViewBinding implements Unbinder {
    /**
     * Activity whose fields are being filled. It is null after unbind, and unbind checks this to
     * detect a repeated call.
     */
    private ControlActivity target;

    @UiThread
    public ControlActivity_ViewBinding(ControlActivity target) {
        // The decor view is the root of the whole window, so a view anywhere in the activity's
        // hierarchy is found, including views outside the content layout.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ControlActivity_ViewBinding(ControlActivity target, View source) {
        // Stored first so unbind can reach the same activity later. If a later lookup throws, the
        // fields already assigned above it keep their views.
        this.target = target;

        // Lookups run top to bottom. The first failure stops the rest, so later fields stay as
        // they were.
        target.backgroundIv = Utils.findRequiredViewAsType(source, R.id.background_iv, "field 'backgroundIv'", ImageView.class);
        target.backBtn = Utils.findRequiredViewAsType(source, R.id.back_btn, "field 'backBtn'", CustomButton.class);
        target.showControlBtn = Utils.findRequiredViewAsType(source, R.id.show_control_btn, "field 'showControlBtn'", CustomButton.class);
        target.aroundBtn = Utils.findRequiredViewAsType(source, R.id.around_btn, "field 'aroundBtn'", CustomButton.class);
        target.mapShowBtn = Utils.findRequiredViewAsType(source, R.id.map_show_btn, "field 'mapShowBtn'", CustomButton.class);
        target.albumBtn = Utils.findRequiredViewAsType(source, R.id.album_btn, "field 'albumBtn'", CustomButton.class);
        target.flightRecordBtn = Utils.findRequiredViewAsType(source, R.id.flight_record_btn, "field 'flightRecordBtn'", CustomButton.class);
        target.vrBtn = Utils.findRequiredViewAsType(source, R.id.vr_btn, "field 'vrBtn'", CustomButton.class);
        target.revBtn = Utils.findRequiredViewAsType(source, R.id.rev_btn, "field 'revBtn'", CustomButton.class);
        target.gpsStatusIv = Utils.findRequiredViewAsType(source, R.id.gps_status_iv, "field 'gpsStatusIv'", ImageView.class);
        target.settingBtn = Utils.findRequiredViewAsType(source, R.id.setting_btn, "field 'settingBtn'", CustomButton.class);
        target.showFollowBtn = Utils.findRequiredViewAsType(source, R.id.show_follow_btn, "field 'showFollowBtn'", CustomButton.class);
        target.gpsFollowBtn = Utils.findRequiredViewAsType(source, R.id.gps_follow_btn, "field 'gpsFollowBtn'", CustomButton.class);
        target.trackBtn = Utils.findRequiredViewAsType(source, R.id.track_btn, "field 'trackBtn'", CustomButton.class);
        // The two control rows are bound as LinearLayout containers, separately from the buttons
        // inside them. Each button keeps its own field.
        target.controlLayout1 = Utils.findRequiredViewAsType(source, R.id.control_layout1, "field 'controlLayout1'", LinearLayout.class);
        target.goHomeBtn = Utils.findRequiredViewAsType(source, R.id.go_home_btn, "field 'goHomeBtn'", CustomButton.class);
        target.toFlyBtn = Utils.findRequiredViewAsType(source, R.id.to_fly_btn, "field 'toFlyBtn'", CustomButton.class);
        target.toLandBtn = Utils.findRequiredViewAsType(source, R.id.to_land_btn, "field 'toLandBtn'", CustomButton.class);
        target.detectorHandBtn = Utils.findRequiredViewAsType(source, R.id.detector_hand_btn, "field 'detectorHandBtn'", CustomButton.class);
        target.photoBtn = Utils.findRequiredViewAsType(source, R.id.photo_btn, "field 'photoBtn'", CustomButton.class);
        target.recVideoBtn = Utils.findRequiredViewAsType(source, R.id.rec_video_btn, "field 'recVideoBtn'", CustomButton.class);
        target.audioRecordBtn = Utils.findRequiredViewAsType(source, R.id.audio_record_btn, "field 'audioRecordBtn'", CustomButton.class);
        target.controlLayout2 = Utils.findRequiredViewAsType(source, R.id.control_layout2, "field 'controlLayout2'", LinearLayout.class);
        target.planeVIv = Utils.findRequiredViewAsType(source, R.id.plane_v_iv, "field 'planeVIv'", ImageView.class);
        target.remoteControlVIv = Utils.findRequiredViewAsType(source, R.id.remote_control_v_iv, "field 'remoteControlVIv'", ImageView.class);
        target.planeAlertTv = Utils.findRequiredViewAsType(source, R.id.plane_alert_tv, "field 'planeAlertTv'", TextView.class);
        // The field name and the id differ here (distanceText versus distance), as with the three
        // speed and height texts below. Renaming one side means updating this pair by hand.
        target.distanceText = Utils.findRequiredViewAsType(source, R.id.distance, "field 'distanceText'", TextView.class);
        target.heightText = Utils.findRequiredViewAsType(source, R.id.height, "field 'heightText'", TextView.class);
        target.dSpeedText = Utils.findRequiredViewAsType(source, R.id.d_speed, "field 'dSpeedText'", TextView.class);
        target.vSpeedText = Utils.findRequiredViewAsType(source, R.id.v_speed, "field 'vSpeedText'", TextView.class);
        target.handCountDownTv = Utils.findRequiredViewAsType(source, R.id.hand_count_down_tv, "field 'handCountDownTv'", TextView.class);
        target.mapZoomBtn = Utils.findRequiredViewAsType(source, R.id.map_zoom_btn, "field 'mapZoomBtn'", CustomButton.class);
        // These three marker buttons expect the plain android Button class rather than
        // CustomButton. The view declared in the layout must be castable to Button, or binding
        // throws.
        target.deleteSingleMarkerBtn = Utils.findRequiredViewAsType(source, R.id.delete_single_marker_btn, "field 'deleteSingleMarkerBtn'", Button.class);
        target.deleteMarkerBtn = Utils.findRequiredViewAsType(source, R.id.delete_marker_btn, "field 'deleteMarkerBtn'", Button.class);
        target.markerSendBtn = Utils.findRequiredViewAsType(source, R.id.marker_send_btn, "field 'markerSendBtn'", Button.class);
        // The map container is bound as the map library's CustomMapView. A plain layout or view
        // under this id would fail the type check.
        target.mapLayout = Utils.findRequiredViewAsType(source, R.id.map_layout, "field 'mapLayout'", CustomMapView.class);
        target.streamInfoTv = Utils.findRequiredViewAsType(source, R.id.stream_info_tv, "field 'streamInfoTv'", TextView.class);
        target.mapTypeBtn = Utils.findRequiredViewAsType(source, R.id.map_type_btn, "field 'mapTypeBtn'", CustomButton.class);
        target.logTv = Utils.findRequiredViewAsType(source, R.id.log_tv, "field 'logTv'", TextView.class);
        // The log ScrollView and its TextView are bound separately. Code that scrolls the log
        // works on logSv, while the text itself goes to logTv.
        target.logSv = Utils.findRequiredViewAsType(source, R.id.log_sv, "field 'logSv'", ScrollView.class);
        target.closeLogBtn = Utils.findRequiredViewAsType(source, R.id.close_log_btn, "field 'closeLogBtn'", Button.class);
        target.cleanLogBtn = Utils.findRequiredViewAsType(source, R.id.clean_log_btn, "field 'cleanLogBtn'", Button.class);
        target.logScrollBtn = Utils.findRequiredViewAsType(source, R.id.log_scroll_btn, "field 'logScrollBtn'", Button.class);
        target.showLogBtn = Utils.findRequiredViewAsType(source, R.id.show_log_btn, "field 'showLogBtn'", Button.class);
        target.logControlLayout = Utils.findRequiredViewAsType(source, R.id.log_control_layout, "field 'logControlLayout'", LinearLayout.class);
        target.photoAnim = Utils.findRequiredViewAsType(source, R.id.photo_anim, "field 'photoAnim'", ImageView.class);
        target.planeVTx = Utils.findRequiredViewAsType(source, R.id.plane_v_tx, "field 'planeVTx'", TextView.class);
        target.controlVTx = Utils.findRequiredViewAsType(source, R.id.control_v_tx, "field 'controlVTx'", TextView.class);
        target.gpsAlertTv = Utils.findRequiredViewAsType(source, R.id.gps_alert_tv, "field 'gpsAlertTv'", TextView.class);
    }

    /**
     * Called when the activity is torn down, so its fields stop holding views. Overriding versions
     * must call this one.
     */
    @Override
    @CallSuper
    public void unbind() {
        ControlActivity target = this.target;
        // A second call, or a call after clearing, fails loudly here instead of silently
        // succeeding.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing the stored reference before touching the fields is what makes any repeated call
        // reach the throw above.
        this.target = null;

        // Each field assigned in the constructor is nulled here, in the same order. Adding a
        // binding there needs a matching line here, or the activity keeps a reference to that view
        // after unbinding.
        target.backgroundIv = null;
        target.backBtn = null;
        target.showControlBtn = null;
        target.aroundBtn = null;
        target.mapShowBtn = null;
        target.albumBtn = null;
        target.flightRecordBtn = null;
        target.vrBtn = null;
        target.revBtn = null;
        target.gpsStatusIv = null;
        target.settingBtn = null;
        target.showFollowBtn = null;
        target.gpsFollowBtn = null;
        target.trackBtn = null;
        target.controlLayout1 = null;
        target.goHomeBtn = null;
        target.toFlyBtn = null;
        target.toLandBtn = null;
        target.detectorHandBtn = null;
        target.photoBtn = null;
        target.recVideoBtn = null;
        target.audioRecordBtn = null;
        target.controlLayout2 = null;
        target.planeVIv = null;
        target.remoteControlVIv = null;
        target.planeAlertTv = null;
        target.distanceText = null;
        target.heightText = null;
        target.dSpeedText = null;
        target.vSpeedText = null;
        target.handCountDownTv = null;
        target.mapZoomBtn = null;
        target.deleteSingleMarkerBtn = null;
        target.deleteMarkerBtn = null;
        target.markerSendBtn = null;
        target.mapLayout = null;
        target.streamInfoTv = null;
        target.mapTypeBtn = null;
        target.logTv = null;
        target.logSv = null;
        target.closeLogBtn = null;
        target.cleanLogBtn = null;
        target.logScrollBtn = null;
        target.showLogBtn = null;
        target.logControlLayout = null;
        target.photoAnim = null;
        target.planeVTx = null;
        target.controlVTx = null;
        target.gpsAlertTv = null;
    }
}
