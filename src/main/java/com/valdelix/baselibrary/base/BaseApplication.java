package com.valdelix.baselibrary.base;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.fh.lib.StreamClient;
import com.valdelix.baselibrary.listeners.AnalysisListener;
import com.valdelix.baselibrary.model.ConfigureInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Keeps the device link: a TCP client for commands and telemetry and the video SDK's UDP link.
 * The link belongs to the newest application; an older one's threads end.
 */
public class BaseApplication extends Application {

    public static String SAVE_PATH;

    private static volatile BaseApplication current;

    protected AnalysisListener analysisListener;

    private Handler mainHandler;
    private volatile Socket tcpSocket;
    private String udpHost;
    private final LinkedBlockingQueue<byte[]> tcpQueue = new LinkedBlockingQueue<>();
    private final LinkedBlockingQueue<byte[]> udpQueue = new LinkedBlockingQueue<>();

    @Override
    public void onCreate() {
        super.onCreate();
        synchronized (BaseApplication.class) {
            if (current != null) {
                current.close(current.tcpSocket);
            }
            current = this;
        }
        mainHandler = new Handler(Looper.getMainLooper());
        new TcpThread().start();
        new WriteThread(tcpQueue, true).start();
        new WriteThread(udpQueue, false).start();
    }

    public void setAnalysisListener(AnalysisListener analysisListener) {
        this.analysisListener = analysisListener;
    }

    /**
     * Bytes read from the TCP link, on the main thread.
     */
    public void onTcpReceiveData(byte[] data) {
    }

    /**
     * Data datagrams of the SDK's link, on the main thread.
     */
    public void onUdpReceiveData(byte[] data) {
    }

    public void writeTCPCmd(byte[] cmd) {
        tcpQueue.add(cmd);
    }

    public void writeUDPCmd(byte[] cmd) {
        udpQueue.add(cmd);
    }

    /**
     * Creates the media folder, named after the app, in shared storage.
     */
    public void initMainSaveFilePath() {
        File dir = new File(Environment.getExternalStorageDirectory(), getApplicationInfo().loadLabel(getPackageManager()).toString());
        dir.mkdirs();
        SAVE_PATH = dir.getAbsolutePath();
    }

    /**
     * The system property device.host, else the gateway of the Wi-Fi the phone joined (the
     * device's access point).
     */
    private String deviceHost() {
        String host = System.getProperty("device.host");
        if (host != null) {
            return host;
        }
        WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int gateway = wifi.getDhcpInfo().gateway;
        return (gateway & 0xFF) + "." + (gateway >> 8 & 0xFF) + "." + (gateway >> 16 & 0xFF) + "." + (gateway >>> 24);
    }

    private boolean isCurrent() {
        return current == this;
    }

    private void close(Socket socket) {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            // closed anyway
        }
    }

    private void notifyListener(final int type) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (analysisListener != null) {
                    analysisListener.data(type, new byte[0]);
                }
            }
        });
    }

    /**
     * Connects, reads until the link breaks (or, with ConfigureInfo.checkTcp, stays silent for
     * 3 s), then tries again a second later. Also (re)starts the SDK's link when the device
     * host changes.
     */
    private class TcpThread extends Thread {
        @Override
        public void run() {
            byte[] buf = new byte[4096];
            while (isCurrent()) {
                String host = deviceHost();
                synchronized (BaseApplication.class) {
                    if (isCurrent() && !host.equals(udpHost)) {
                        udpHost = host;
                        StreamClient.start(host, ConfigureInfo.UDP_PORT, new StreamClient.DataListener() {
                            @Override
                            public void onData(final byte[] data) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        onUdpReceiveData(data);
                                    }
                                });
                            }
                        });
                    }
                }
                Socket socket = new Socket();
                try {
                    socket.connect(new InetSocketAddress(host, ConfigureInfo.TCP_PORT), 1000);
                    socket.setSoTimeout(ConfigureInfo.checkTcp ? 3000 : 0);
                    if (isCurrent()) {
                        tcpSocket = socket;
                        notifyListener(2015);
                        InputStream in = socket.getInputStream();
                        int n;
                        while ((n = in.read(buf)) > 0) {
                            final byte[] data = Arrays.copyOf(buf, n);
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    onTcpReceiveData(data);
                                }
                            });
                        }
                    }
                } catch (IOException e) {
                    // refused, broken, or silent too long: reconnect
                }
                close(socket);
                if (tcpSocket == socket) {
                    tcpSocket = null;
                    if (isCurrent()) {
                        notifyListener(2016);
                    }
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
    }

    /**
     * Sends the queued commands off the main thread: by TCP when the link is up (else they are
     * dropped), or on the SDK's data channel.
     */
    private class WriteThread extends Thread {
        private final LinkedBlockingQueue<byte[]> queue;
        private final boolean tcp;

        WriteThread(LinkedBlockingQueue<byte[]> queue, boolean tcp) {
            this.queue = queue;
            this.tcp = tcp;
        }

        @Override
        public void run() {
            while (isCurrent()) {
                byte[] cmd;
                try {
                    cmd = queue.poll(1, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    break;
                }
                if (cmd == null) {
                    continue;
                }
                Socket socket = tcpSocket;
                if (!tcp) {
                    StreamClient.sendData(cmd);
                } else if (socket != null) {
                    try {
                        socket.getOutputStream().write(cmd);
                    } catch (IOException e) {
                        close(socket);
                    }
                }
            }
        }
    }
}
