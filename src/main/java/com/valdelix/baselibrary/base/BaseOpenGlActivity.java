package com.valdelix.baselibrary.base;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.valdelix.baselibrary.opengles.GLFrameRenderer;

/**
 * Video screen: a GL surface under the content layout. TODO(skeleton)
 */
public class BaseOpenGlActivity extends BaseActivity {

    protected FrameLayout mLayout;
    protected GLFrameRenderer mFrameRender;
    private boolean showPhotoAnimation = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFrameRender = new GLFrameRenderer();
        mLayout = new FrameLayout(this);
        mLayout.addView(new android.view.View(this));
        super.setContentView(mLayout);
    }

    @Override
    public void setContentView(int layoutResID) {
        getLayoutInflater().inflate(layoutResID, mLayout, true);
    }

    public void setShowPhotoAnimation(boolean showPhotoAnimation) {
        this.showPhotoAnimation = showPhotoAnimation;
    }

    public void onCbData(int type, byte[] data, int len) {
    }
}
