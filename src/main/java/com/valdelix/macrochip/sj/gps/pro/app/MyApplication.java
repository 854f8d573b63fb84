/*
 * Sets up app-wide configuration at startup and turns raw drone traffic into events for the
 * current screen. onCreate assigns static ConfigureInfo flags, initializes the base application,
 * records the shared instance, loads the native MP4v2 library, prepares hand files and the photo
 * album, and logs the app name. Incoming TCP bytes are converted to a hex string, cut into frames
 * at a fixed header marker, checked, and handed to the listener inherited from the base class,
 * which a screen such as the flight record list registers through getInstance(). UDP traffic only
 * adjusts how the map draws its circle.
 */
package com.valdelix.macrochip.sj.gps.pro.app;

import com.fh.lib.PlayInfo;
import com.photoalbum.entity.Setting;
import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.model.ConfigureInfo;
import com.valdelix.baselibrary.utils.AppUtils;
import com.valdelix.baselibrary.utils.LogRecordUtils;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.ObjectUtils;
import com.valdelix.macrochip.sj.gps.pro.R;
import com.valdelix.macrochip.sj.gps.pro.utils.AnalysisUtils;
import com.valdelix.macrochip.sj.gps.pro.utils.HandRecUtils;
import com.ws.maplibrary.CustomMapView;

import java.util.Locale;

public class MyApplication extends BaseApplication {

    public static int DRONE_TYPE = 0;

    public static MyApplication instance;

    @Override
    public void onCreate() {
        // These flags are assigned before AppUtils.init and super.onCreate(), so they are already
        // set while the base class initializes.
        ConfigureInfo.checkTcp = true;
        ConfigureInfo.LOG_SHOW_DELETE_ALL=false;
        ConfigureInfo.LOG_SHOW_PASSWORD = true;
        AppUtils.init(this);
        super.onCreate();
        // getInstance() returns null until this runs, after the base initialization.
        instance = this;
        ConfigureInfo.ORIGINAL_IMAGE = true;
        LogUtils.setShowLog(AppUtils.isDebug());

        ConfigureInfo.IMAGE_CAMERA_NAME = "Maginon";
        ConfigureInfo.IMAGE_CAMERA_MODE = "QC 90 GPS";
        // If the native library cannot be found, loadLibrary throws UnsatisfiedLinkError and
        // startup fails.
        System.loadLibrary("MP4v2");
        HandRecUtils.initHandFile(this);
        initAlbum();
        LogRecordUtils.addLog(String.format("APP:%s APP version:%s",getString(R.string.app_name), "1.0.8"));
    }

    public static boolean isAutoSendSetting(){
        return true;
    }

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onTcpReceiveData(byte[] data) {
        super.onTcpReceiveData(data);
        String str = ObjectUtils.bytesToHexString(data);
        if (analysisListener != null && str.contains("5a5f")) {
            String startStr = "5a5f";
            // Drop everything before the first frame header, then split into frames
            String body = str.substring(str.indexOf(startStr));
            body = body.substring(startStr.length());
            String[] datas = body.split(startStr);
            // Any exception, such as a fragment too short to hold its length byte, drops only that
            // fragment.
            for (String s : datas) {
                try {
                    s = startStr + s;
                    // Header (2 bytes) + length byte + checksum byte, plus payload length, in hex chars
                    int dataLength = 8 + 2 * Integer.parseInt(s.substring(4, 6), 16);
                    // Characters past dataLength are ignored, and a fragment shorter than its
                    // declared length is only logged.
                    if (s.length() >= dataLength) {
                        byte[] bytes = ObjectUtils.hexStringToByte(s.substring(0, dataLength));
                        // Only frames that pass AnalysisUtils.check reach the listener.
                        if (AnalysisUtils.check(bytes)) {
                            AnalysisUtils.sjrc(analysisListener, bytes);
                        }
                    } else {
                        LogUtils.i("数据不正常 不解析 " + s + "\n 完整：" + str);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

    @Override
    public void onUdpReceiveData(byte[] data) {
        super.onUdpReceiveData(data);
        // A 5G link gets a 300 radius and any other link gets 100.
        if(PlayInfo.is5G()){
            CustomMapView.CIRCLE_RADIUS = 300;
        }else{
            CustomMapView.CIRCLE_RADIUS = 100;
        }
        // This only ever turns the circle on and never turns it off.
        if (PlayInfo.firmwareVer !=null && !PlayInfo.firmwareVer.isEmpty()) {
            CustomMapView.showCircle = true;
        }
    }

    private void initAlbum() {
        Setting.init(Locale.getDefault(), null, null, false, true);
    }
}
