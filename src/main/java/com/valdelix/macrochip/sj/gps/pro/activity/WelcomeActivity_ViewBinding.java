/*
 * ButterKnife binding for WelcomeActivity: the constructor finds the seven bound views by id and
 * writes them into the activity's package-visible fields, and unbind sets the same fields back to
 * null.
 */
package com.valdelix.macrochip.sj.gps.pro.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valdelix.baselibrary.widgets.CustomButton;
import com.valdelix.macrochip.sj.gps.pro.R;

public class WelcomeActivity_ViewBinding implements Unbinder {
  private WelcomeActivity target;

  @UiThread
  public WelcomeActivity_ViewBinding(WelcomeActivity target) {
    // The search starts at the window's decor view, which holds the content only after
    // setContentView, so binding must come after it, as in onCreate.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WelcomeActivity_ViewBinding(WelcomeActivity target, View source) {
    this.target = target;

    // Each lookup fails at bind time if its id is missing from the layout or the view is not of
    // the given class. controlBtn is looked up as a plain Button, while the other three buttons
    // are CustomButton.
    target.productNameTv = Utils.findRequiredViewAsType(source, R.id.product_name_tv, "field 'productNameTv'", TextView.class);
    target.versionTv = Utils.findRequiredViewAsType(source, R.id.version_tv, "field 'versionTv'", TextView.class);
    target.productIv = Utils.findRequiredViewAsType(source, R.id.product_iv, "field 'productIv'", ImageView.class);
    target.quickStartBtn = Utils.findRequiredViewAsType(source, R.id.quick_start_btn, "field 'quickStartBtn'", CustomButton.class);
    target.controlBtn = Utils.findRequiredViewAsType(source, R.id.control_btn, "field 'controlBtn'", Button.class);
    target.albumBtn = Utils.findRequiredViewAsType(source, R.id.album_btn, "field 'albumBtn'", CustomButton.class);
    target.supportBtn = Utils.findRequiredViewAsType(source, R.id.support_btn, "field 'supportBtn'", CustomButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WelcomeActivity target = this.target;
    // A second unbind throws, because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only the bound views are cleared; productSelectPw and the activity's other fields keep their
    // values.
    target.productNameTv = null;
    target.versionTv = null;
    target.productIv = null;
    target.quickStartBtn = null;
    target.controlBtn = null;
    target.albumBtn = null;
    target.supportBtn = null;
  }
}
