/*
 * Butter Knife binding: the constructor looks up three views under the source view and writes them
 * into the activity's fields, and unbind nulls those fields once.
 */
package com.valdelix.macrochip.sj.gps.pro.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valdelix.baselibrary.widgets.CustomButton;
import com.valdelix.macrochip.sj.gps.pro.R;
import com.valdelix.macrochip.sj.gps.pro.view.VerticalViewPager;

/**
 * Binds and clears QuickStartActivity's three view fields.
 */
public class QuickStartActivity_ViewBinding implements Unbinder {
    private QuickStartActivity target;

    @UiThread
    public QuickStartActivity_ViewBinding(QuickStartActivity target) {
        // Without an explicit source, the window's decor view is the root that is searched for the
        // ids.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public QuickStartActivity_ViewBinding(QuickStartActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws when an id is missing or the view has another type, so the
        // layout must hold all three views.
        target.backBtn = Utils.findRequiredViewAsType(source, R.id.back_btn, "field 'backBtn'", ImageButton.class);
        target.imageVp = Utils.findRequiredViewAsType(source, R.id.image_vp, "field 'imageVp'", VerticalViewPager.class);
        target.scrollBtn = Utils.findRequiredViewAsType(source, R.id.scroll_btn, "field 'scrollBtn'", CustomButton.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        QuickStartActivity target = this.target;
        // A second unbind throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.backBtn = null;
        target.imageVp = null;
        target.scrollBtn = null;
    }
}
