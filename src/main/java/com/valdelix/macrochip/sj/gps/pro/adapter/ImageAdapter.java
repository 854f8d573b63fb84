package com.valdelix.macrochip.sj.gps.pro.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;

/**
 * One page per image. TODO(skeleton)
 */
public class ImageAdapter extends PagerAdapter {

    public ImageAdapter(Context context, int[] imageIds) {
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
