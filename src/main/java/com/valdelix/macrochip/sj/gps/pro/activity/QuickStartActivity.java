/*
 * Shows six quick-start images in a vertical pager with a back button and one scroll button. The
 * scroll button's tag, updated on each page change, decides whether a click steps down one page or
 * jumps back to the first.
 */
package com.valdelix.macrochip.sj.gps.pro.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valdelix.baselibrary.base.BaseActivity;
import com.valdelix.baselibrary.widgets.CustomButton;
import com.valdelix.macrochip.sj.gps.pro.R;
import com.valdelix.macrochip.sj.gps.pro.adapter.ImageAdapter;
import com.valdelix.macrochip.sj.gps.pro.view.VerticalViewPager;

public class QuickStartActivity extends BaseActivity {

    @BindView(R.id.back_btn)
    ImageButton backBtn;
    @BindView(R.id.image_vp)
    VerticalViewPager imageVp;
    @BindView(R.id.scroll_btn)
    CustomButton scrollBtn;
    private int[] imageIds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setFullscreen();

        setContentView(R.layout.activity_quick_start);
        // Binding needs the inflated layout, so it follows setContentView and comes before
        // initView uses the bound views.
        ButterKnife.bind(this);

        imageIds = new int[]{R.drawable.img_z5_item01, R.drawable.img_z5_item02,
                R.drawable.img_z5_item03, R.drawable.img_z5_item04,
                R.drawable.img_z5_item05, R.drawable.img_z5_item06};

        initView();
        setListener();
    }

    private void initView() {

        // Tag 0 means step down, which fits the first page because it is not the last.
        scrollBtn.setTag(0);
        imageVp.setAdapter(new ImageAdapter(getContext(), imageIds));
    }

    private void setListener() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        scrollBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tag 0 moves one page forward, and tag 1 returns to page 0.
                if ((int) scrollBtn.getTag() == 0) {
                    imageVp.setCurrentItem(imageVp.getCurrentItem() + 1);
                } else {
                    imageVp.setCurrentItem(0);
                }
            }
        });
        imageVp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // With six images, positions 0 to 4 keep the down arrow and tag 0, while position
                // 5 switches to the up arrow and tag 1.
                if (position < imageIds.length - 1) {
                    scrollBtn.setImageResource(R.drawable.ic_scroll_dawn);
                    scrollBtn.setTag(0);
                } else {
                    scrollBtn.setImageResource(R.drawable.ic_scroll_up);
                    scrollBtn.setTag(1);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
}
