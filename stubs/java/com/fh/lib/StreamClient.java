/* Stand-in for the device's video SDK (com.fh.lib): the UDP link to the device. It sends the
   start request, fills PlayInfo from the device-info datagram, hands frames and stream info to
   the video listener and every other datagram to the data listener, sends data and the flip
   command, and records the received frames (video only) as an MP4.
   Datagrams start with a tag byte. Phone to device: START, FLIP (+ 1 on / 0 off), DATA (+ bytes).
   Device to phone: INFO (+ "key=value" lines: deviceId, firmwareVer, deviceType, playType, 5G,
   width, height), STREAM_INFO (+ text), DATA (+ bytes), FRAME (+ one I420 frame). */
package com.fh.lib;

import java.io.IOException;
import java.io.StringReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.Properties;

public class StreamClient {

    private static final byte START = 1;
    private static final byte FLIP = 2;
    private static final byte DATA = 3;
    private static final byte INFO = 4;
    private static final byte FRAME = 5;
    private static final byte STREAM_INFO = 6;

    /** Called on the SDK's receive thread. */
    public interface DataListener {
        void onData(byte[] data);
    }

    /** Called on the SDK's receive thread: type 5 a frame (I420, PlayInfo.videoWidth x videoHeight), type 2 stream-info text. */
    public interface VideoListener {
        void onCbData(int type, byte[] data, int len);
    }

    private static DatagramSocket socket;
    private static InetSocketAddress device;
    private static volatile VideoListener videoListener;

    /**
     * Opens the link to the device (closing the previous one) and forgets what the last device
     * reported. The start request is repeated whenever the device has been silent for a second.
     */
    public static synchronized void start(String host, int port, final DataListener dataListener) {
        stop();
        PlayInfo.deviceType = null;
        PlayInfo.playType = 0;
        PlayInfo.firmwareVer = null;
        PlayInfo.deviceId = null;
        PlayInfo.videoWidth = 0;
        PlayInfo.videoHeight = 0;
        PlayInfo.fiveG = false;
        try {
            final DatagramSocket s = new DatagramSocket();
            s.setSoTimeout(1000);
            s.setReceiveBufferSize(1 << 20);
            socket = s;
            device = new InetSocketAddress(host, port);
            new Thread("StreamClient") {
                @Override
                public void run() {
                    byte[] buf = new byte[65536];
                    DatagramPacket packet = new DatagramPacket(buf, buf.length);
                    send(s, START, new byte[0]);
                    while (!s.isClosed()) {
                        try {
                            packet.setLength(buf.length);
                            s.receive(packet);
                        } catch (SocketTimeoutException e) {
                            send(s, START, new byte[0]);
                            continue;
                        } catch (IOException e) {
                            break;
                        }
                        byte[] body = Arrays.copyOfRange(buf, 1, packet.getLength());
                        VideoListener listener = videoListener;
                        if (buf[0] == INFO) {
                            readInfo(new String(body));
                        } else if (buf[0] == FRAME) {
                            deliverFrame(body, body.length);
                        } else if (buf[0] == STREAM_INFO) {
                            if (listener != null) {
                                listener.onCbData(2, body, body.length);
                            }
                        } else if (buf[0] == DATA) {
                            dataListener.onData(body);
                        }
                    }
                }
            }.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static synchronized void stop() {
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }

    public static void setVideoListener(VideoListener listener) {
        videoListener = listener;
    }

    public static void sendData(byte[] data) {
        send(socket, DATA, data);
    }

    /**
     * Turns the device's picture upside down (true) or back; may be called on the main thread.
     */
    public static void setFlip(final boolean flip) {
        final DatagramSocket s = socket;
        new Thread() {
            @Override
            public void run() {
                send(s, FLIP, new byte[]{(byte) (flip ? 1 : 0)});
            }
        }.start();
    }

    public static boolean startRecord(String path) {
        return StreamRecorder.startRecord(path);
    }

    /** Returns once the MP4 is complete. */
    public static void stopRecord() {
        StreamRecorder.stopRecord();
    }

    /**
     * Hands one received I420 frame to the video listener.
     */
    private static void deliverFrame(byte[] yuv, int len) {
        StreamRecorder.onFrame(yuv, PlayInfo.videoWidth, PlayInfo.videoHeight);
        VideoListener listener = videoListener;
        if (listener != null) {
            listener.onCbData(5, yuv, len);
        }
    }

    private static void readInfo(String text) {
        Properties info = new Properties();
        try {
            info.load(new StringReader(text));
        } catch (IOException e) {
            return;
        }
        PlayInfo.deviceId = info.getProperty("deviceId");
        PlayInfo.deviceType = PlayInfo.DeviceType.valueOf(info.getProperty("deviceType"));
        PlayInfo.playType = Integer.parseInt(info.getProperty("playType"));
        PlayInfo.fiveG = "1".equals(info.getProperty("5G"));
        PlayInfo.videoWidth = Integer.parseInt(info.getProperty("width"));
        PlayInfo.videoHeight = Integer.parseInt(info.getProperty("height"));
        // Set last: the app reads the other fields once it sees a firmware version.
        PlayInfo.firmwareVer = info.getProperty("firmwareVer");
    }

    private static void send(DatagramSocket s, byte tag, byte[] data) {
        if (s == null) {
            return;
        }
        byte[] datagram = new byte[data.length + 1];
        datagram[0] = tag;
        System.arraycopy(data, 0, datagram, 1, data.length);
        try {
            s.send(new DatagramPacket(datagram, datagram.length, device));
        } catch (IOException e) {
            // Lost like any datagram; the device asks again or the caller repeats.
        }
    }
}
