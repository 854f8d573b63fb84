/*
 * Hosts a two-page photo and video album in a swipeable pager and overlays live battery and GPS
 * readings on the same screen. Tabs and swipes pick the page. The edit, select-all, share and
 * delete controls forward to whichever fragment is current, and view tags hold the toggle state
 * between clicks. Edit mode locks paging, so a selection stays on one page until editing ends.
 * Readings arrive as raw bytes through data(), which turns them into text, colors and icons and
 * keeps the last battery level in each icon's tag so the next reading is judged against it.
 */
package com.valdelix.macrochip.sj.gps.pro.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.photoalbum.entity.Setting;
import com.photoalbum.fragment.PhotoFragment;
import com.photoalbum.fragment.VideoFragment;
import com.photoalbum.fragment.VideoGridFragment;
import com.photoalbum.fragment.XsBaseFragment;
import com.photoalbum.listener.EditListener;
import com.photoalbum.utils.EditListenerUtils;
import com.photoalbum.utils.LogUtils;
import com.photoalbum.utils.ObjectUtils;
import com.photoalbum.view.CustomViewPager;
import com.valdelix.baselibrary.listeners.AnalysisListener;
import com.valdelix.macrochip.sj.gps.pro.R;
import com.valdelix.macrochip.sj.gps.pro.app.MyApplication;
import com.valdelix.macrochip.sj.gps.pro.utils.ElectricityUtils;

public class MediaActivity extends AppCompatActivity implements EditListener, AnalysisListener {

    /**
     * Type code under which data() handles a GPS status byte.
     */
    public static final int NOTIFY_TYPE_UPDATE_FLY_INFO_GPS_STATUS = 2023;
    /**
     * Indexed directly by the GPS status byte, so only statuses 0 to 3 change the icon.
     */
    private static final int[] GPS_STATUS_RES = {R.drawable.ic_gps_0, R.drawable.ic_gps_2, R.drawable.ic_gps_4, R.drawable.ic_gps_5};
    /**
     * Plane battery icons, which data() picks at index level minus one for the level returned by
     * ElectricityUtils.newPlane.
     */
    private int[] PLANE_V_RES = {R.drawable.ic_plane_v_0,R.drawable.ic_plane_v_1,R.drawable.ic_plane_v_2,R.drawable.ic_plane_v_3,
            R.drawable.ic_plane_v_4,R.drawable.ic_plane_v_5};
    private Button photo;
    private Button video;
    private CustomViewPager viewPager;
    private PhotoFragment photoFragment;
    private XsBaseFragment videoFragment;
    private LinearLayout albumEditLayout;
    private Button editTv;
    private LinearLayout selectAllLayout;
    private LinearLayout shareLayout;
    private LinearLayout deleteLayout;
    private ImageView selectAllIv;
    private ImageView imageBack;
    /**
     * Fully qualified class name from the RETURN_ACTIVITY extra, or null when the launcher gave
     * none; onBackPressed starts that class before finishing.
     */
    private String returnActivity;
    private TextView gpsAlertTv;
    private ImageView gpsStatusIv;

    private ImageView planeVIv;
    private TextView planeVTx;
    private ImageView controlVIv;
    private TextView controlVTx;

    /**
     * Builds a launch intent with no return screen, so back simply finishes.
     */
    public static Intent intent(Context context, String mediaPath) {
        return intent(context, null, mediaPath);
    }

    /**
     * The media path travels as MEDIA_PATH, and RETURN_ACTIVITY is added only for a non-null
     * class, which onBackPressed later reopens by name.
     */
    public static Intent intent(Context context, Class<? extends Activity> returnClass, String mediaPath) {
        Intent intent = new Intent(context, MediaActivity.class);
        intent.putExtra("MEDIA_PATH", mediaPath);
        if(returnClass != null){
            intent.putExtra("RETURN_ACTIVITY", returnClass.getName());
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 隐藏标题
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 设置全屏
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // 保持亮屏

        // The path goes into the static Setting.savePath, which is replaced on each launch; a
        // missing extra stores null there.
        Intent intent = getIntent();
        Setting.savePath = intent.getStringExtra("MEDIA_PATH");
        returnActivity = intent.getStringExtra("RETURN_ACTIVITY");

        // The locale override is applied before setContentView so the layout inflates its strings
        // in that locale; with no Setting.locale the system locale stays.
        if(Setting.locale != null){
            Resources resources = this.getResources();
            DisplayMetrics dm = resources.getDisplayMetrics();
            Configuration config = resources.getConfiguration();
            config.locale = Setting.locale;
            resources.updateConfiguration(config, dm);
        }

        // Views must be bound before initListener attaches handlers to them, and the registrations
        // below come last so no callback reaches an unbound view.
        this.setContentView(R.layout.activity_media);
        this.initView();
        this.initListener();
        // Registers for edit-mode changes, undone in onDestroy, and for link data delivered to
        // data().
        EditListenerUtils.addListener(this);
        MyApplication.getInstance().setAnalysisListener(this);
        LogUtils.i("--onCreate--");
    }

    /**
     * Binds the views, seeds the tag-based state and builds the pager. The edit and select-all
     * tags start as false, and both battery icons start at level 6, the level data() compares the
     * first reading against.
     */
    private void initView(){
        photo = this.findViewById(R.id.photo);
        video = this.findViewById(R.id.video);
        viewPager = this.findViewById(R.id.mViewPager);
        albumEditLayout = this.findViewById(R.id.album_edit_layout);
        editTv = this.findViewById(R.id.edit_tv);
        editTv.setTag(false);
        selectAllLayout = this.findViewById(R.id.select_all_layout);
        selectAllLayout.setTag(false);
        selectAllIv = this.findViewById(R.id.select_all_iv);
        shareLayout = this.findViewById(R.id.share_layout);
        deleteLayout = this.findViewById(R.id.delete_layout);
        imageBack = this.findViewById(R.id.img_back);

        gpsAlertTv = this.findViewById(R.id.gps_alert_tv);
        gpsStatusIv = this.findViewById(R.id.gps_status_iv);

        planeVIv = this.findViewById(R.id.plane_v_iv);
        planeVTx = this.findViewById(R.id.plane_v_tx);
        controlVIv = this.findViewById(R.id.remote_control_v_iv);
        controlVTx = this.findViewById(R.id.control_v_tx);

        planeVIv.setTag(6);
        controlVIv.setTag(6);

        // Recolors the tab buttons whether the page changed by swipe or by tab click.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                if(position == 0){
                    photo.setBackgroundResource(R.color.text_blue);
                    video.setBackgroundResource(R.color.black);
                } else {
                    photo.setBackgroundResource(R.color.black);
                    video.setBackgroundResource(R.color.text_blue);
                }

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Two fixed pages: 0 is photos, 1 is videos.
        viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {

            @Override
            public int getCount() {
                return 2;
            }


            @Override
            public Fragment getItem(int position) {
                switch(position){
                    case 0:
                        // Fragments are created lazily and cached in the fields the toolbar
                        // handlers use; those handlers null-check because a page may not have been
                        // built yet.
                        if(photoFragment == null){
                            photoFragment = new PhotoFragment();
                        }
                        return photoFragment;

                    case 1:
                        // Setting.gridVideo is read only when the video fragment is first created,
                        // so changing it later does not swap an existing fragment.
                        if(Setting.gridVideo){
                            if(videoFragment == null){
                                videoFragment = new VideoGridFragment();
                            }
                        } else {
                            if(videoFragment == null){
                                videoFragment = new VideoFragment();
                            }
                        }
                        return videoFragment;
                }
                // With getCount at 2, no position other than 0 or 1 is requested.
                return null;
            }

            // After a recreation the pages are restored without getItem, so the fields are taken
            // from what the adapter hands out.
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                Fragment fragment = (Fragment) super.instantiateItem(container, position);
                if (position == 0) {
                    photoFragment = (PhotoFragment) fragment;
                } else {
                    videoFragment = (XsBaseFragment) fragment;
                }
                return fragment;
            }
        });

        // Tab clicks set the colors directly as well as moving the pager, so the highlight follows
        // even if no page-selected event fires.
        photo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0);
                photo.setBackgroundResource(R.color.text_blue);
                video.setBackgroundResource(R.color.black);
            }

        });
        video.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1);
                photo.setBackgroundResource(R.color.black);
                video.setBackgroundResource(R.color.text_blue);
            }
        });
    }

    private void initListener(){

        // Routes through onBackPressed so the on-screen back button also honours the return
        // activity.
        imageBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaActivity.this.onBackPressed();
            }
        });

        editTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The tag holds the Boolean seeded in initView, and flipping it gives the new
                // mode. For example, false becomes true, the label turns to Cancel, paging stops
                // and the action bar slides in.
                boolean edit = !(boolean)editTv.getTag();
                editTv.setTag(edit);
                if(edit){
                    editTv.setText(MediaActivity.this.getText(R.string.albumlibrary_cancel));
                } else {
                    editTv.setText(MediaActivity.this.getText(R.string.albumlibrary_edit));
                }
                // Locking the pager keeps the selection on the page where editing began.
                viewPager.setPagingEnabled(!edit);
                MediaActivity.this.albumEdit(edit);
                // Only the current page is told about the change, by index 0 or 1, and its
                // selection is cleared both on entering and on leaving edit mode.
                if(viewPager.getCurrentItem() ==0){
                    EditListenerUtils.setEdit(0,edit);
                    if(photoFragment != null)
                    {
                        photoFragment.onSelectAll(false);
                    }
                } else
                {
                    EditListenerUtils.setEdit(1,edit);

                    if(videoFragment != null)
                    {
                        videoFragment.onSelectAll(false);
                    }
                }
                // Select-all is reset along with the mode, so the next select-all click starts
                // from selecting.
                selectAllIv.setImageResource(R.drawable.ico_media_quanxuan_nor);
                selectAllLayout.setTag(false);
            }
        });

        selectAllLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Flips the all-selected flag and passes it to the current page; this handler
                // resets the icon only when clearing.
                boolean selectAll = !(boolean)selectAllLayout.getTag();
                selectAllLayout.setTag(selectAll);
                if(viewPager.getCurrentItem() ==0){
                    if(photoFragment != null){
                        photoFragment.onSelectAll(selectAll);
                    }
                } else {
                    if(videoFragment != null){
                        videoFragment.onSelectAll(selectAll);
                    }
                }
                if(!selectAll){
                    selectAllIv.setImageResource(R.drawable.ico_media_quanxuan_nor);
                }
            }
        });

        shareLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Share and delete act on the fragment of the visible page, and a page that was
                // never built is skipped without notice.
                if(viewPager.getCurrentItem() ==0){
                    if(photoFragment != null){
                        photoFragment.onShare();
                    }
                } else {
                    if(videoFragment != null){
                        videoFragment.onShare();
                    }
                }
            }
        });

        deleteLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(viewPager.getCurrentItem() ==0){
                    if(photoFragment != null){
                        photoFragment.onDelete();
                    }
                } else {
                    if(videoFragment != null){
                        videoFragment.onDelete();
                    }
                }
            }
        });
    }

    /**
     * Shows the edit bar with its slide-in animation and hides it at once without one.
     */
    public void albumEdit(boolean edit){
        if(edit){
            albumEditLayout.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(
                    this, R.anim.album_edit_show_anim);
            albumEditLayout.startAnimation(animation);
        } else {
            albumEditLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onEdit(int type,boolean edit) {
        if(edit){
            editTv.setText(MediaActivity.this.getText(R.string.albumlibrary_cancel));
        } else {
            editTv.setText(MediaActivity.this.getText(R.string.albumlibrary_edit));
        }
        albumEdit(edit);
        editTv.setTag(edit);
        viewPager.setPagingEnabled(!edit);
    }

    @Override
    public void onBackPressed() {
        // The return screen is started before finish so the user lands on it; an unknown class
        // name only prints a stack trace, and the activity still finishes.
        if(!ObjectUtils.isEmpty(returnActivity)){
            try {
                Class cls = Class.forName(returnActivity);
                Intent intent = new Intent(this, cls);
                startActivity(intent);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the addListener call from onCreate.
        EditListenerUtils.removeListener(this);
    }

    @Override
    public void data(int type, byte[] value) {
        switch (type){
            case 215: {
                // Type 215 is the plane battery, and its single byte becomes a voltage through
                // ElectricityUtils.
                float planeV = ElectricityUtils.toFloat(value[0]);

                // Restores the starting level 6 if the tag was cleared, so the cast below never
                // sees null.
                if(planeVIv.getTag() == null){
                    planeVIv.setTag(6);
                }
                int lastPlaneLevel = (int)planeVIv.getTag();

                planeVTx.setText(ElectricityUtils.planePercent(planeV)+"%");
                // Percent bands are below 20 red, below 40 yellow, and otherwise white, so 35
                // percent shows yellow.
                if(ElectricityUtils.planePercent(planeV)<20){
                    planeVTx.setTextColor(Color.RED);
                }else if(ElectricityUtils.planePercent(planeV)<40){
                    planeVTx.setTextColor(Color.parseColor("#f8c822"));
                }else{
                    planeVTx.setTextColor(Color.WHITE);
                }
                // The level comes from the voltage and the previous level, and each case that
                // updates stores it back into the tag. For example, a return of 3 shows
                // PLANE_V_RES[2], and 3 becomes the previous level for the next reading.
                switch (ElectricityUtils.newPlane(planeV,lastPlaneLevel)){
                    case 1:
                        planeVIv.setImageResource(PLANE_V_RES[0]);
                        planeVIv.setTag(1);
                        break;
                    case 2:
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
            case 216:
            {
                // Type 216 is the remote-control battery; a zero reading is skipped entirely,
                // leaving the last text, color and icon on screen.
                float controlV = ElectricityUtils.toFloat(value[0]);
                if(controlV!=0) {

                    if(controlVIv.getTag() == null){
                        controlVIv.setTag(6);
                    }
                    int lastControlLevel = (int)controlVIv.getTag();

                    controlVTx.setText(ElectricityUtils.controlPercent(controlV)+"%");
                    if(ElectricityUtils.controlPercent(controlV)<20){
                        controlVTx.setTextColor(Color.RED);
                    }else if(ElectricityUtils.controlPercent(controlV)<40){
                        controlVTx.setTextColor(Color.parseColor("#f8c822"));
                    }else{
                        controlVTx.setTextColor(Color.WHITE);
                    }
                    // Levels 1 to 6 map to ic_remote_control_0 through ic_remote_control_5.
                    switch (ElectricityUtils.control(controlV,lastControlLevel)){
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
                    // Saves the level for the next comparison by calling control() again with the
                    // same inputs.
                    controlVIv.setTag(ElectricityUtils.control(controlV,lastControlLevel));
                }
            }
            break;
            case NOTIFY_TYPE_UPDATE_FLY_INFO_GPS_STATUS:
                // 飞行信息 GPS状态
                byte gpsStatus = value[0];

                // Any status of 1 or more gets white text, and 0 or negative gets blue; the
                // message is the same either way.
                if(gpsStatus >= 0x01){
                    gpsAlertTv.setTextColor(Color.WHITE);
                    gpsAlertTv.setText(getString(R.string.text_gps_connect));
                }else{
                    gpsAlertTv.setTextColor(Color.parseColor("#005da7"));
                    gpsAlertTv.setText(getString(R.string.text_gps_connect));
                }

                // The bounds check keeps the signed byte inside the array, so status 3 picks
                // ic_gps_5 while 4 or -1 leave the last icon in place.
                if (gpsStatus >= 0 && gpsStatus < GPS_STATUS_RES.length) {
                    gpsStatusIv.setBackgroundResource(GPS_STATUS_RES[gpsStatus]);
                }

                break;
        }
    }
}
