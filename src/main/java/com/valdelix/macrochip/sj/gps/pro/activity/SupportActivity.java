package com.valdelix.macrochip.sj.gps.pro.activity;

import com.valdelix.baselibrary.base.BaseActivity;

/**
 * Support screen. TODO(skeleton)
 */
public class SupportActivity extends BaseActivity {
}
