package com.valdelix.baselibrary.base;

import android.app.Application;

import com.valdelix.baselibrary.listeners.AnalysisListener;

/**
 * Keeps the device link: a TCP client for commands and telemetry and the video SDK's UDP link.
 * TODO(skeleton)
 */
public class BaseApplication extends Application {

    public static String SAVE_PATH;

    protected AnalysisListener analysisListener;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    public void setAnalysisListener(AnalysisListener analysisListener) {
        this.analysisListener = analysisListener;
    }

    public void onTcpReceiveData(byte[] data) {
    }

    public void onUdpReceiveData(byte[] data) {
    }

    public void writeTCPCmd(byte[] cmd) {
    }

    public void writeUDPCmd(byte[] cmd) {
    }

    public void initMainSaveFilePath() {
    }
}
