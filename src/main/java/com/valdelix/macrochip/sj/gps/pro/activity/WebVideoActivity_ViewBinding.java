/*
 * ButterKnife binding for WebVideoActivity: the constructor looks up the WebView, progress bar and
 * error layout by id and writes them into the activity's fields, and unbind sets them back to
 * null.
 */
package com.valdelix.macrochip.sj.gps.pro.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valdelix.macrochip.sj.gps.pro.R;

public class WebVideoActivity_ViewBinding implements Unbinder {
  private WebVideoActivity target;

  @UiThread
  public WebVideoActivity_ViewBinding(WebVideoActivity target) {
    // The search root is the window's decor view, which holds the layout only after
    // setContentView, as onCreate does before ButterKnife.bind.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WebVideoActivity_ViewBinding(WebVideoActivity target, View source) {
    this.target = target;

    target.webView = Utils.findRequiredViewAsType(source, R.id.web_view, "field 'webView'", WebView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.errorLayout = Utils.findRequiredViewAsType(source, R.id.error_layout, "field 'errorLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WebVideoActivity target = this.target;
    // A second unbind throws, since the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webView = null;
    target.progressBar = null;
    target.errorLayout = null;
  }
}
