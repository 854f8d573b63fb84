/* Stand-in for the device's video SDK (com.fh.lib): the UDP link to the device. It sends the
   start request, fills PlayInfo from the device-info datagram, hands frames and stream info to
   the video listener and every other datagram to the data listener, sends data and the flip
   command, and records the received frames (video only) as an MP4. TODO(skeleton) */
package com.fh.lib;

public class StreamClient {

    /** Called on the SDK's receive thread. */
    public interface DataListener {
        void onData(byte[] data);
    }

    /** Called on the SDK's receive thread: type 5 a frame (I420, PlayInfo.videoWidth x videoHeight), type 2 stream-info text. */
    public interface VideoListener {
        void onCbData(int type, byte[] data, int len);
    }

    public static void start(String host, int port, DataListener dataListener) {
    }

    public static void stop() {
    }

    public static void setVideoListener(VideoListener listener) {
    }

    public static void sendData(byte[] data) {
    }

    public static void setFlip(boolean flip) {
    }

    public static boolean startRecord(String path) {
        return StreamRecorder.startRecord(path);
    }

    /** Returns once the MP4 is complete. */
    public static void stopRecord() {
        StreamRecorder.stopRecord();
    }

    /** Recorder hook: the receive thread calls this with every frame it hands to the video listener. */
    static void onFrame(byte[] yuv) {
        StreamRecorder.onFrame(yuv, PlayInfo.videoWidth, PlayInfo.videoHeight);
    }
}
