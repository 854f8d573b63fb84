package com.valdelix.macrochip.sj.gps.pro.thread;

import com.fh.lib.PlayInfo;
import com.valdelix.macrochip.sj.gps.pro.app.MyApplication;
import com.valdelix.macrochip.sj.gps.pro.utils.AnalysisUtils;

/**
 * Sends the control frame about every 50 ms while it runs: rotate (0..127, 64 neutral) and the
 * take-off, land and return-home flags (0 or 1), as they are set at that moment.
 */
public class SendControlThread extends Thread {

    private volatile boolean running = true;
    private volatile int rotate = 64;
    private volatile int toFlyValue;
    private volatile int toLandValue;
    private volatile int goHome;

    @Override
    public void run() {
        while (running) {
            send(frame(AnalysisUtils.CMD_CONTROL,
                    new byte[]{(byte) rotate, (byte) toFlyValue, (byte) toLandValue, (byte) goHome}));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // cancel() interrupts the sleep; the loop then ends.
            }
        }
    }

    /**
     * A phone-to-drone frame: 5A 55, LEN (CMD and payload), CMD, payload, then the XOR of the
     * bytes from LEN to the end of the payload.
     */
    static byte[] frame(int cmd, byte[] payload) {
        byte[] frame = new byte[payload.length + 5];
        frame[0] = 0x5A;
        frame[1] = 0x55;
        frame[2] = (byte) (payload.length + 1);
        frame[3] = (byte) cmd;
        System.arraycopy(payload, 0, frame, 4, payload.length);
        byte checksum = 0;
        for (int i = 2; i < frame.length - 1; i++) {
            checksum ^= frame[i];
        }
        frame[frame.length - 1] = checksum;
        return frame;
    }

    /**
     * playType 4 sends over TCP, every other type over UDP, as the waypoint send does.
     */
    static void send(byte[] cmd) {
        if (4 == PlayInfo.playType) {
            MyApplication.getInstance().writeTCPCmd(cmd);
        } else {
            MyApplication.getInstance().writeUDPCmd(cmd);
        }
    }

    public void cancel() {
        running = false;
        interrupt();
    }

    public void setToFlyValue(int value) {
        toFlyValue = value;
    }

    public void setToLandValue(int value) {
        toLandValue = value;
    }

    public void setGoHome(int value) {
        goHome = value;
    }

    public void setRotate(int rotate) {
        this.rotate = rotate;
    }
}
