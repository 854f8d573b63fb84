/*
 * Adds helpers to AppCompatActivity that subclasses call: a fullscreen window flag, the activity
 * as Context, starting an activity by class, and short toasts from a resource or text.
 */
package com.valdelix.baselibrary.base;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.widget.Toast;

/**
 * Base of the app's screens.
 */
public class BaseActivity extends AppCompatActivity {

    public void setFullscreen() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public Context getContext() {
        return this;
    }

    public void startActivity(Class<?> cls) {
        // An explicit intent with no extras or flags.
        startActivity(new Intent(this, cls));
    }

    public void showToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }
}
