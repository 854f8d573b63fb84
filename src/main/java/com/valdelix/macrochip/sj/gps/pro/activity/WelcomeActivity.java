/*
 * Home screen that routes its buttons to the quick-start, control, album and support screens and
 * lets the user pick a product from a drop-down list. Starting 500 ms after onCreate, a handler
 * message rewrites the version label every second from PlayInfo until onDestroy removes the
 * pending messages. While resumed, the activity is the application's AnalysisListener and receives
 * typed byte data through data. The control and album buttons first ask for runtime permissions
 * and prepare the save path in MyApplication before starting their screens, and the control button
 * also checks device support.
 */
package com.valdelix.macrochip.sj.gps.pro.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fh.lib.PlayInfo;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.valdelix.baselibrary.base.BaseActivity;
import com.valdelix.baselibrary.listeners.AnalysisListener;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.ViewUtils;
import com.valdelix.baselibrary.widgets.CustomButton;
import com.valdelix.macrochip.sj.gps.pro.R;
import com.valdelix.macrochip.sj.gps.pro.app.MyApplication;
import com.valdelix.macrochip.sj.gps.pro.utils.ClickUtil;
import com.valdelix.macrochip.sj.gps.pro.utils.DeviceUtils;
import com.valdelix.macrochip.sj.gps.pro.utils.ElectricityUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

public class WelcomeActivity extends BaseActivity implements View.OnClickListener, AnalysisListener {

    /**
     * Message code the refresh handler both sends and checks; any value works as long as both
     * sides use this constant.
     */
    private static final int GET_PLAY_INFO = 2017;

    /**
     * PRODUCTS_NAME is what a selection is compared against and products is what the popup lists;
     * both hold the same single name, so the popup has one row.
     */
    private static final String[] PRODUCTS_NAME = new String[]{"QC-90 GPS"};
    private static String[] products = new String[]{"QC-90 GPS"};

    @BindView(R.id.product_name_tv)
    TextView productNameTv;
    @BindView(R.id.version_tv)
    TextView versionTv;
    @BindView(R.id.product_iv)
    ImageView productIv;
    @BindView(R.id.quick_start_btn)
    CustomButton quickStartBtn;
    @BindView(R.id.control_btn)
    Button controlBtn;
    @BindView(R.id.album_btn)
    CustomButton albumBtn;
    @BindView(R.id.support_btn)
    CustomButton supportBtn;

    private PopupWindow productSelectPw;

    private long clickTime = 0L;
    private int clickCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullscreen();
        setContentView(R.layout.activity_welcome);
        ButterKnife.bind(this);

        productNameTv.setOnClickListener(this);
        quickStartBtn.setOnClickListener(this);
        controlBtn.setOnClickListener(this);
        albumBtn.setOnClickListener(this);
        supportBtn.setOnClickListener(this);
        productIv.setOnClickListener(this);
        // First version refresh after 500 ms; the handler queues every later one itself.
        myHandler.sendEmptyMessageDelayed(GET_PLAY_INFO, 500);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // onPause sets the listener back to null, so this screen is the listener only between
        // onResume and onPause.
        MyApplication.getInstance().setAnalysisListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MyApplication.getInstance().setAnalysisListener(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The version refresh re-arms itself, so it is stopped with the screen.
        myHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.product_name_tv:
                // The popup is built on the first tap and reused afterwards, so its width and row
                // height come from the name view's size at that first tap.
                if (productSelectPw == null) {
                    LinearLayout layout = new LinearLayout(getContext());
                    layout.setOrientation(LinearLayout.VERTICAL);
                    layout.setGravity(Gravity.CENTER_HORIZONTAL);
                    layout.setBackgroundResource(R.drawable.product_name_select_bg);

                    // Resolves the theme's selectableItemBackground to a resource id, then reads
                    // that attribute back through obtainStyledAttributes so each row can take the
                    // touch-feedback drawable at index 0.
                    TypedValue outValue = new TypedValue();
                    this.getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);

                    int[] attrs = new int[]{android.R.attr.selectableItemBackground};
                    TypedArray typedArray = this.getContext().getTheme().obtainStyledAttributes(outValue.resourceId, attrs);
                    for (String item : products) {
                        TextView textView = new TextView(getContext());
                        // Every row shares the id R.id.product_item, so onClick sends them all to
                        // one case, and the tag carries which name was picked.
                        textView.setId(R.id.product_item);
                        textView.setTag(item);
                        textView.setTextSize(16);
                        textView.setGravity(Gravity.CENTER);
                        textView.setText(item);
                        textView.setBackground(typedArray.getDrawable(0));
                        layout.addView(textView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, v.getHeight()));
                        textView.setOnClickListener(this);
                    }
                    // Recycled once the loop is done; the array must not be read after this point.
                    typedArray.recycle();

                    // Width is the name view's width less 27 dp. For example, a 300 px view at
                    // density 3, where 27 dp is 81 px, gives a 219 px popup. Height wraps the
                    // rows.
                    productSelectPw = new PopupWindow(layout, v.getWidth() - ViewUtils.dp2px(getContext(), 27f), ViewGroup.LayoutParams.WRAP_CONTENT);
                    productSelectPw.setFocusable(true);
                    // Transparent background, so only the layout's own drawable shows; with focus
                    // and outside touch enabled, a tap outside the popup closes it.
                    productSelectPw.setBackgroundDrawable(new ColorDrawable(0));
                    productSelectPw.setOutsideTouchable(true);
                }
                productSelectPw.showAsDropDown(v);
                break;
            case R.id.product_item:
                String product = (String) v.getTag();
                productNameTv.setText(product);
                if (productSelectPw != null)
                    productSelectPw.dismiss();
                // Only the name in PRODUCTS_NAME[0] sets the image and DRONE_TYPE. Any other name
                // changes the text alone.
                if (product.equals(PRODUCTS_NAME[0])) {
                    productIv.setImageResource(R.drawable.img_product_qc_90);
                    MyApplication.DRONE_TYPE = 0;
                }
                break;
            case R.id.quick_start_btn:
                startActivity(QuickStartActivity.class);
                break;
            case R.id.control_btn:
                // Nothing happens for this button when ClickUtil.isFastClick() returns false.
                if (ClickUtil.isFastClick()) {
                    // On an unsupported device a dialog with a single dismiss button is shown, and
                    // the method returns before any permission request.
                    if (!DeviceUtils.isSupport(getContext())) {
                        AlertDialog.Builder notSupportDialog = new AlertDialog.Builder(getContext());
                        notSupportDialog.setTitle(getString(R.string.error));
                        notSupportDialog.setMessage(getString(R.string.not_gps_alert));
                        notSupportDialog.setPositiveButton(getString(R.string.quit_beginner_mode_yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        notSupportDialog.show();
                        return;
                    }
                    // 控制
                    RxPermissions rxPermissions = new RxPermissions(this);
                    // request emits one Boolean that is true only when all five permissions are
                    // granted; observeOn moves the callbacks to the main thread because they start
                    // activities and show toasts.
                    rxPermissions.request(Manifest.permission.READ_EXTERNAL_STORAGE
                            , Manifest.permission.WRITE_EXTERNAL_STORAGE
                            , Manifest.permission.RECORD_AUDIO
                            , Manifest.permission.ACCESS_COARSE_LOCATION
                            , Manifest.permission.ACCESS_FINE_LOCATION)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<Boolean>() {
                                @Override
                                public void accept(Boolean granted) {
                                    LogUtils.i(granted);
                                    if (granted) {
                                        MyApplication.getInstance().initMainSaveFilePath();
                                        startActivity(ControlActivity.class);
                                    } else {
                                        showToast(R.string.error_permissions);
                                    }
                                }
                            }, new Consumer<Throwable>() {
                                // A failure in the permission stream is logged and handled like a
                                // refusal.
                                @Override
                                public void accept(Throwable throwable) {
                                    LogUtils.e(throwable);
                                    showToast(R.string.error_permissions);
                                }
                            });
                }
                break;
            case R.id.album_btn:
                // Same flow as the control button, but with only the two storage permissions and
                // no click or device-support check.
                RxPermissions rxPermissions = new RxPermissions(this);
                rxPermissions.request(Manifest.permission.READ_EXTERNAL_STORAGE
                        , Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean granted) throws Exception {
                                LogUtils.i(granted);
                                if (granted) {
                                    // initMainSaveFilePath runs before MyApplication.SAVE_PATH is
                                    // read, so the intent gets the value as it stands after that
                                    // call.
                                    MyApplication.getInstance().initMainSaveFilePath();
                                    startActivity(MediaActivity.intent(WelcomeActivity.this.getContext(), MyApplication.SAVE_PATH));
                                } else {
                                    Toast.makeText(WelcomeActivity.this.getContext(), WelcomeActivity.this.getString(R.string.error_permissions), Toast.LENGTH_LONG).show();
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                LogUtils.e(throwable);
                                Toast.makeText(WelcomeActivity.this.getContext(), WelcomeActivity.this.getString(R.string.error_permissions), Toast.LENGTH_LONG).show();
                            }
                        });
                break;
            case R.id.support_btn:
                startActivity(SupportActivity.class);
                break;
        }
    }

    /**
     * Each GET_PLAY_INFO message rebuilds the label and queues the next one 1000 ms later, giving
     * a refresh once a second.
     */
    @SuppressLint("HandlerLeak")
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == GET_PLAY_INFO) {
                // setText resets the label first, so the appends below don't pile up across
                // refreshes.
                versionTv.setText("AppVer:1.0.8");
                if (PlayInfo.firmwareVer != null && !PlayInfo.firmwareVer.isEmpty()) {
                    versionTv.append("\nDev:" + PlayInfo.deviceId);
                }
                if (PlayInfo.firmwareVer != null && !PlayInfo.firmwareVer.isEmpty()) {
                    versionTv.append("\nFirmwareVer:" + PlayInfo.firmwareVer);
                }
                myHandler.sendEmptyMessageDelayed(GET_PLAY_INFO, 1000);
            }
        }
    };

    private boolean getPlaneV = false;

    @Override
    public void data(int type, byte[] data) {
        switch (type) {
            case 2015:
                LogUtils.i("---NOTIFY_WIFI_CONNECTED---");
                getPlaneV = false;
                break;
            case 215:
                ElectricityUtils.toFloat(data[0]);
                break;
            default:
                break;
        }
    }

    /**
     * Sends the same 7-byte command through MyApplication's UDP writer eight times, 200 ms apart,
     * building a fresh array each round.
     */
    private class GetDroneThread extends Thread {
        public void cancel() {
            this.interrupt();
        }

        @Override
        public void run() {
            for (int i = 0; i < 8; i++) {
                byte[] data = new byte[7];
                data[0] = 0x5A;
                data[1] = 0x55;
                data[2] = 2;
                data[3] = 4;
                data[4] = 1;
                data[5] = 7;
                // Byte 6 is the XOR of bytes 2 to 6 while byte 6 is still 0, so in effect of bytes
                // 2 to 5: 2^4 = 6, 6^1 = 7, 7^7 = 0, which leaves 0 in byte 6.
                byte XOR = 0;
                for (int i1 = 2; i1 < data.length; i1++) {
                    XOR ^= data[i1];
                }
                data[6] = XOR;
                MyApplication.getInstance().writeUDPCmd(data);
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    LogUtils.e(e);
                }
            }
        }
    }

    private GetDroneThread getDroneThread;
}
