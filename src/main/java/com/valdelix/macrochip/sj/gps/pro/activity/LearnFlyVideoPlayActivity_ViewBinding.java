/*
 * Binds LearnFlyVideoPlayActivity's playVv field to the VideoView with id play_vv, and clears it
 * on unbind. If that view is missing or is not a VideoView, the constructor throws. A second
 * unbind throws because the stored target is already null.
 */
package com.valdelix.macrochip.sj.gps.pro.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.VideoView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valdelix.macrochip.sj.gps.pro.R;

public class LearnFlyVideoPlayActivity_ViewBinding implements Unbinder {
    private LearnFlyVideoPlayActivity target;

    @UiThread
    public LearnFlyVideoPlayActivity_ViewBinding(LearnFlyVideoPlayActivity target) {
        // Searches the activity window's whole decor view, so the content view must already be
        // set.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public LearnFlyVideoPlayActivity_ViewBinding(LearnFlyVideoPlayActivity target, View source) {
        this.target = target;

        target.playVv = Utils.findRequiredViewAsType(source, R.id.play_vv, "field 'playVv'", VideoView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        LearnFlyVideoPlayActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Matches the single assignment in the constructor, so the activity no longer holds the
        // VideoView.
        target.playVv = null;
    }
}
