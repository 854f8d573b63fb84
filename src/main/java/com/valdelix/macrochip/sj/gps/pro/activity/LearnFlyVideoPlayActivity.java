/*
 * A full-screen activity that plays a video bundled as a raw resource. play starts the activity
 * and passes the resource id in an intent extra. onCreate reads the id back, builds an
 * android.resource URI from the package name and that id, attaches a MediaController and starts
 * playback. The back button finishes the activity.
 */
package com.valdelix.macrochip.sj.gps.pro.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.RawRes;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valdelix.baselibrary.base.BaseActivity;
import com.valdelix.macrochip.sj.gps.pro.R;

public class LearnFlyVideoPlayActivity extends BaseActivity {


    @BindView(R.id.play_vv)
    VideoView playVv;

    @RawRes
    private int videoId;


    /**
     * The id travels under the "RAW_RES_ID" key, which onCreate reads with the same literal. Both
     * must change together.
     */
    public static void play(Context context, @RawRes int rawResId) {
        Intent intent = new Intent(context, LearnFlyVideoPlayActivity.class);
        intent.putExtra("RAW_RES_ID", rawResId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullscreen();
        setContentView(R.layout.activity_learn_fly_video_play);
        // Binding must follow setContentView so playVv exists before initView uses it.
        ButterKnife.bind(this);
        // If the extra is missing, this yields 0, and 0 goes into the URI as is.
        videoId = getIntent().getIntExtra("RAW_RES_ID", 0);
        // Must run after videoId is read, because the URI is built from it.
        initView();
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LearnFlyVideoPlayActivity.this.finish();
            }
        });
    }


    private void  initView(){
        //使用MediaController当作video的控制条，显示播放,停止,快进等。
        MediaController mc = new MediaController(getContext());
        //让videoView 和mediaController 之间建立 关联
        mc.setAnchorView(playVv);
        playVv.setMediaController(mc);
        String address = "android.resource://" + this.getPackageName() + "/" + videoId;
        playVv.setVideoURI(Uri.parse(address));
        playVv.start();
    }
}
