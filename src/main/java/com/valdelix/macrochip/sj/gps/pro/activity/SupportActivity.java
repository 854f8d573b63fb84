/*
 * Full-screen screen with three buttons whose clicks all go to onClick: back finishes the
 * activity, one button plays a bundled raw video, and the other opens a web-video screen with a
 * URL from string resources.
 */
package com.valdelix.macrochip.sj.gps.pro.activity;

import android.os.Bundle;
import android.view.View;

import com.valdelix.baselibrary.base.BaseActivity;
import com.valdelix.macrochip.sj.gps.pro.R;

/**
 * Support screen: opens the learn-to-fly video or the online video; back closes it.
 */
public class SupportActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullscreen();
        setContentView(R.layout.activity_support);
        // The activity itself is the single listener; onClick tells the buttons apart by view id.
        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.learn_fly_btn).setOnClickListener(this);
        findViewById(R.id.online_video_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.learn_fly_btn:
                // The video is a raw resource inside the app, passed by its resource id.
                LearnFlyVideoPlayActivity.play(getContext(), R.raw.learn_fly_video);
                break;
            case R.id.online_video_btn:
                startActivity(WebVideoActivity.intent(getContext(), getString(R.string.online_video_url)));
                break;
        }
    }
}
