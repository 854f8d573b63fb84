package com.valdelix.baselibrary.activity;

import com.valdelix.baselibrary.base.BaseActivity;

/**
 * Lists the log files written by LogRecordUtils. TODO(skeleton)
 */
public class LogListActivity extends BaseActivity {
}
