/* Stand-in for the drone (a device): a plain Java program on 127.0.0.1 that answers the app's
   TCP frames and the video SDK's UDP requests from its own state.
   Frames both ways: header (phone 5A 55, drone 5A 5F), LEN (CMD + payload), CMD, payload, XOR of
   LEN..last payload byte. It reads CMD 1 control [rotate, take-off, land, go home], 2 follow
   [lon, lat LE int32 1e-7], 6 settings, 7 waypoints (16 x [lon, lat BE int32 1e-7]) on TCP and in
   UDP data datagrams, and sends on TCP every 200 ms fly-info (CMD 0x10) and the two batteries
   (0x11, 0x12, tenths of a volt), 4030/1 (0x18) while the settings are unacknowledged, and at
   state changes alerts (0x13, GB2312), 4030 states, 4029 waypoint states (0x15) and the follow
   state (0x14). UDP datagrams start with a tag byte: from the phone 1 start, 2 flip (+ on/off),
   3 data; to the phone 4 device info ("key=value" lines), 5 one I420 frame, 6 stream-info text,
   3 data (a plane-battery frame once a second). */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Simulates the drone on three background threads started by start(): one accepts TCP clients and
 * spawns a reader for each, one receives UDP datagrams, and one calls tick() every TICK_MS. Parsed
 * phone frames and UDP data go through the synchronized parse() and handle(), which change the
 * flight state and queue reply frames in the shared pending buffer. While flying and not landing,
 * tick() moves the drone toward home, else the first route point, else the followed phone
 * position. It takes the queued bytes under the lock and writes them to the newest client after
 * releasing it. start() must run before stop(), which closes the UDP socket that start() opens.
 */
public class DroneStandIn {

    // Phone to drone and drone to phone CMDs, as in the app's AnalysisUtils.
    private static final int CMD_CONTROL = 0x01;
    private static final int CMD_FOLLOW = 0x02;
    private static final int CMD_SETTINGS = 0x06;
    private static final int CMD_WAYPOINTS = 0x07;
    private static final int FLY_INFO = 0x10;
    private static final int PLANE_BATTERY = 0x11;
    private static final int CONTROL_BATTERY = 0x12;
    private static final int ALERT = 0x13;
    private static final int FOLLOW_STATE = 0x14;
    private static final int WAYPOINT_STATE = 0x15;
    private static final int FLIGHT_STATE = 0x18;
    // UDP tags, as in the SDK.
    private static final byte START = 1;
    private static final byte FLIP = 2;
    private static final byte DATA = 3;
    private static final byte INFO = 4;
    private static final byte FRAME = 5;
    private static final byte STREAM_INFO = 6;

    private static final int WIDTH = 256;
    private static final int HEIGHT = 144;
    private static final int TICK_MS = 100;
    public static final double HOME_LON = 11.582;
    public static final double HOME_LAT = 48.1351;
    private static final double METRES_PER_DEGREE = 111320;
    private static final double TAKE_OFF_HEIGHT = 3;
    private static final double CLIMB_SPEED = 1.5;
    private static final double SPEED = 5;
    private static final long GPS_FIX_MS = 1000;
    private static final long FOLLOW_TIMEOUT_MS = 3000;

    private final int tcpPort;
    private final int udpPort;
    private volatile boolean running;
    private ServerSocket server;
    private DatagramSocket udp;
    private Socket client;
    private volatile SocketAddress videoClient;
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();

    private long startTime;
    private long ticks;
    private double lon = HOME_LON;
    private double lat = HOME_LAT;
    private double height;
    private double heading;
    private double hSpeed;
    private double vSpeed;
    private int rotate = 64;
    private boolean flying;
    private boolean landing;
    private boolean goingHome;
    private boolean following;
    private long lastFollow;
    private double[] phone;
    private boolean flip;
    private boolean gpsFix;
    private double planeV = 4.2;
    private double controlV = 3.0;
    private byte[] settings;
    private final List<double[]> route = new ArrayList<>();
    private List<double[]> waypoints = new ArrayList<>();
    private final List<byte[]> received = new ArrayList<>();

    public DroneStandIn(int tcpPort, int udpPort) {
        this.tcpPort = tcpPort;
        this.udpPort = udpPort;
    }

    /**
     * Binds both ports, then serves in the background until stop().
     */
    public void start() {
        try {
            server = new ServerSocket();
            server.setReuseAddress(true);
            server.bind(new InetSocketAddress("127.0.0.1", tcpPort));
            udp = new DatagramSocket(new InetSocketAddress("127.0.0.1", udpPort));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        running = true;
        startTime = System.currentTimeMillis();
        new Thread("drone-accept") {
            @Override
            public void run() {
                accept();
            }
        }.start();
        new Thread("drone-udp") {
            @Override
            public void run() {
                receiveUdp();
            }
        }.start();
        new Thread("drone-tick") {
            @Override
            public void run() {
                while (running) {
                    tick();
                    try {
                        Thread.sleep(TICK_MS);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }.start();
    }

    public void stop() {
        running = false;
        close(server);
        close(client);
        udp.close();
    }

    public synchronized boolean isFlying() {
        return flying;
    }

    public synchronized double getHeight() {
        return height;
    }

    /** The last settings payload (altitude, distance, return altitude, novice, language, distance x2 BE), or null. */
    public synchronized byte[] getSettings() {
        return settings;
    }

    /** The last waypoints received, each {lon, lat}. */
    public synchronized List<double[]> getWaypoints() {
        return waypoints;
    }

    /** The last rotate value of a control frame (64 neutral). */
    public synchronized int getRotate() {
        return rotate;
    }

    /** Every payload received with this CMD, oldest first. */
    public synchronized List<byte[]> getPayloads(int cmd) {
        List<byte[]> payloads = new ArrayList<>();
        for (byte[] f : received) {
            if (f[0] == cmd) {
                payloads.add(Arrays.copyOfRange(f, 1, f.length));
            }
        }
        return payloads;
    }

    /** Serves the newest TCP client; an older one is dropped. */
    private void accept() {
        while (running) {
            final Socket socket;
            try {
                socket = server.accept();
            } catch (IOException e) {
                return;
            }
            synchronized (this) {
                close(client);
                client = socket;
            }
            new Thread("drone-read") {
                @Override
                public void run() {
                    byte[] buf = new byte[4096];
                    int have = 0;
                    int n;
                    try {
                        InputStream in = socket.getInputStream();
                        while ((n = in.read(buf, have, buf.length - have)) > 0) {
                            have += n;
                            int used = parse(buf, have);
                            System.arraycopy(buf, used, buf, 0, have - used);
                            have = have - used == buf.length ? 0 : have - used;
                        }
                    } catch (IOException e) {
                        // the client left
                    }
                    close(socket);
                }
            }.start();
        }
    }

    private void receiveUdp() {
        byte[] buf = new byte[2048];
        DatagramPacket packet = new DatagramPacket(buf, buf.length);
        while (running) {
            try {
                packet.setLength(buf.length);
                udp.receive(packet);
            } catch (IOException e) {
                return;
            }
            synchronized (this) {
                if (buf[0] == START) {
                    videoClient = packet.getSocketAddress();
                    sendUdp(INFO, ("deviceId=DRONE-STANDIN-01\nfirmwareVer=2.1.0\ndeviceType=UDP\nplayType=4\n5G=1\n"
                            + "width=" + WIDTH + "\nheight=" + HEIGHT + "\n").getBytes());
                } else if (buf[0] == FLIP) {
                    flip = buf[1] == 1;
                } else if (buf[0] == DATA) {
                    parse(Arrays.copyOfRange(buf, 1, packet.getLength()), packet.getLength() - 1);
                }
            }
        }
    }

    /**
     * Handles every whole phone frame in b[0..n); returns the bytes used.
     */
    private synchronized int parse(byte[] b, int n) {
        int i = 0;
        while (i + 3 < n) {
            if (b[i] != 0x5A || b[i + 1] != 0x55) {
                i++;
                continue;
            }
            int end = i + (b[i + 2] & 0xFF) + 4;
            if (end > n) {
                break;
            }
            byte xor = 0;
            for (int k = i + 2; k < end - 1; k++) {
                xor ^= b[k];
            }
            if (xor == b[end - 1]) {
                received.add(Arrays.copyOfRange(b, i + 3, end - 1));
                handle(b[i + 3], Arrays.copyOfRange(b, i + 4, end - 1));
                i = end;
            } else {
                i++;
            }
        }
        return i;
    }

    private void handle(int cmd, byte[] p) {
        switch (cmd) {
            case CMD_CONTROL:
                rotate = p[0];
                if (p[1] == 1 && !flying) {
                    takeOff();
                }
                if (p[2] == 1 && flying && !landing) {
                    stopRoute();
                    landing = true;
                    alert("Descend");
                }
                if (p[3] == 1 && flying && !goingHome && !landing) {
                    stopRoute();
                    goingHome = true;
                    alert("Return home");
                } else if (p[3] == 0 && goingHome && !landing) {
                    goingHome = false;
                    alert("Stop return home");
                }
                break;
            case CMD_FOLLOW:
                phone = new double[]{leInt(p, 0) / 1e7, leInt(p, 4) / 1e7};
                lastFollow = System.currentTimeMillis();
                if (!following) {
                    following = true;
                    emit(FOLLOW_STATE, 1);
                    alert("Follow Me ready");
                }
                break;
            case CMD_SETTINGS:
                settings = p;
                emit(FLIGHT_STATE, 0);
                break;
            case CMD_WAYPOINTS:
                waypoints = new ArrayList<>();
                for (int i = 0; i + 8 <= p.length; i += 8) {
                    int pointLon = beInt(p, i);
                    int pointLat = beInt(p, i + 4);
                    if (pointLon != 0 || pointLat != 0) {
                        waypoints.add(new double[]{pointLon / 1e7, pointLat / 1e7});
                    }
                }
                emit(WAYPOINT_STATE, 1);
                if (!flying) {
                    takeOff();
                }
                stopRoute();
                route.addAll(waypoints);
                emit(WAYPOINT_STATE, 2);
                break;
        }
    }

    private void takeOff() {
        flying = true;
        landing = false;
        goingHome = false;
        emit(FLIGHT_STATE, 3);
        alert("Ascend");
    }

    /** A waypoint flight cut short reports 4029/3. */
    private void stopRoute() {
        if (!route.isEmpty()) {
            route.clear();
            emit(WAYPOINT_STATE, 3);
        }
    }

    /**
     * Moves the drone one tick, sends telemetry every other tick and a video frame every tick.
     */
    private void tick() {
        Socket out;
        byte[] bytes;
        byte[] frame = null;
        synchronized (this) {
            double dt = TICK_MS / 1000.0;
            long now = System.currentTimeMillis();
            if (!gpsFix && now - startTime >= GPS_FIX_MS) {
                gpsFix = true;
                alert("GPS mode");
            }
            if (following && now - lastFollow > FOLLOW_TIMEOUT_MS) {
                following = false;
                emit(FOLLOW_STATE, 0);
                alert("Exit Follow me");
            }
            heading = (heading + (rotate - 64) * 90.0 / 64 * dt + 360) % 360;
            double[] target = !flying || landing ? null : goingHome ? new double[]{HOME_LON, HOME_LAT}
                    : !route.isEmpty() ? route.get(0) : following ? phone : null;
            hSpeed = 0;
            if (target != null) {
                double dx = (target[0] - lon) * METRES_PER_DEGREE * Math.cos(Math.toRadians(lat));
                double dy = (target[1] - lat) * METRES_PER_DEGREE;
                double d = Math.hypot(dx, dy);
                double step = Math.min(d, SPEED * dt);
                if (d > 0) {
                    lon += (target[0] - lon) * step / d;
                    lat += (target[1] - lat) * step / d;
                }
                hSpeed = step / dt;
                if (step == d) {
                    arrive();
                }
            }
            double lastHeight = height;
            if (landing) {
                height = Math.max(0, height - CLIMB_SPEED * dt);
                if (height == 0) {
                    flying = landing = goingHome = false;
                    emit(FLIGHT_STATE, 2);
                }
            } else if (flying) {
                height = Math.min(TAKE_OFF_HEIGHT, height + CLIMB_SPEED * dt);
            }
            vSpeed = (height - lastHeight) / dt;
            planeV = Math.max(3.3, planeV - (flying ? 0.002 : 0.0002) * dt);
            controlV = Math.max(2.1, controlV - 0.0001 * dt);
            if (ticks % 2 == 0) {
                telemetry();
            }
            if (videoClient != null) {
                frame = drawFrame();
                if (ticks % 20 == 0) {
                    sendUdp(STREAM_INFO, (WIDTH + "x" + HEIGHT + " " + 1000 / TICK_MS + "fps").getBytes());
                }
                if (ticks % 10 == 0) {
                    sendUdp(DATA, frame(PLANE_BATTERY, volts(planeV)));
                }
            }
            ticks++;
            out = client;
            bytes = pending.toByteArray();
            pending.reset();
        }
        if (frame != null) {
            sendUdp(FRAME, frame);
        }
        if (out != null && bytes.length > 0) {
            try {
                out.getOutputStream().write(bytes);
            } catch (IOException e) {
                close(out);
            }
        }
    }

    private void arrive() {
        if (goingHome) {
            landing = true;
            alert("Descend");
        } else if (!route.isEmpty()) {
            route.remove(0);
            if (route.isEmpty()) {
                emit(WAYPOINT_STATE, 4);
            }
        }
    }

    private void telemetry() {
        double dx = (lon - HOME_LON) * METRES_PER_DEGREE * Math.cos(Math.toRadians(lat));
        double dy = (lat - HOME_LAT) * METRES_PER_DEGREE;
        byte[] p = new byte[22];
        beShort(p, 0, Math.hypot(dx, dy) * 10);
        beShort(p, 2, height * 10);
        beShort(p, 4, hSpeed * 10);
        beShort(p, 6, vSpeed * 10);
        p[8] = (byte) (!gpsFix ? 15 : flying ? 1 : 0);
        leInt(p, 9, gpsFix ? lon : 0);
        leInt(p, 13, gpsFix ? lat : 0);
        p[17] = (byte) (gpsFix ? 3 : 0);
        beShort(p, 18, heading);
        p[20] = (byte) pitch();
        p[21] = (byte) roll();
        emit(FLY_INFO, p);
        emit(PLANE_BATTERY, volts(planeV));
        emit(CONTROL_BATTERY, volts(controlV));
        if (settings == null) {
            emit(FLIGHT_STATE, 1);
        }
    }

    private int pitch() {
        return (int) (hSpeed * 2);
    }

    private int roll() {
        return (rotate - 64) / 4;
    }

    /**
     * Grey sky over a dark ground, the horizon moved by pitch and slanted by roll, and a bright
     * square on the northern horizon that slides across as the drone turns; upside down while
     * flipped.
     */
    private byte[] drawFrame() {
        byte[] f = new byte[WIDTH * HEIGHT * 3 / 2];
        Arrays.fill(f, WIDTH * HEIGHT, f.length, (byte) 128);
        double slope = Math.tan(Math.toRadians(roll()));
        double offset = ((360 - heading + 180) % 360) - 180;
        int cx = (int) (WIDTH / 2 + offset * WIDTH / 90);
        for (int y = 0; y < HEIGHT; y++) {
            for (int x = 0; x < WIDTH; x++) {
                double horizon = HEIGHT / 2 + pitch() * 2 + (x - WIDTH / 2) * slope;
                boolean target = Math.abs(x - cx) < 12 && Math.abs(y - HEIGHT / 2 + 16) < 12;
                f[y * WIDTH + x] = (byte) (target ? 255 : y < horizon ? 170 : 60);
            }
        }
        if (flip) {
            reverse(f, 0, WIDTH * HEIGHT);
            reverse(f, WIDTH * HEIGHT, WIDTH * HEIGHT / 4);
            reverse(f, WIDTH * HEIGHT * 5 / 4, WIDTH * HEIGHT / 4);
        }
        return f;
    }

    private static void reverse(byte[] a, int from, int length) {
        for (int i = from, j = from + length - 1; i < j; i++, j--) {
            byte t = a[i];
            a[i] = a[j];
            a[j] = t;
        }
    }

    private void alert(String text) {
        emit(ALERT, text.getBytes(Charset.forName("GB2312")));
    }

    private void emit(int cmd, int... payload) {
        byte[] p = new byte[payload.length];
        for (int i = 0; i < p.length; i++) {
            p[i] = (byte) payload[i];
        }
        emit(cmd, p);
    }

    private void emit(int cmd, byte[] payload) {
        byte[] f = frame(cmd, payload);
        pending.write(f, 0, f.length);
    }

    private static byte[] frame(int cmd, byte[] payload) {
        byte[] f = new byte[payload.length + 5];
        f[0] = 0x5A;
        f[1] = 0x5F;
        f[2] = (byte) (payload.length + 1);
        f[3] = (byte) cmd;
        System.arraycopy(payload, 0, f, 4, payload.length);
        for (int i = 2; i < f.length - 1; i++) {
            f[f.length - 1] ^= f[i];
        }
        return f;
    }

    private static byte[] volts(double v) {
        return new byte[]{(byte) Math.round(v * 10)};
    }

    private void sendUdp(byte tag, byte[] data) {
        SocketAddress to = videoClient;
        byte[] d = new byte[data.length + 1];
        d[0] = tag;
        System.arraycopy(data, 0, d, 1, data.length);
        try {
            udp.send(new DatagramPacket(d, d.length, to));
        } catch (IOException e) {
            // a lost datagram
        }
    }

    private static void beShort(byte[] b, int at, double value) {
        int v = (int) Math.round(value);
        b[at] = (byte) (v >> 8);
        b[at + 1] = (byte) v;
    }

    private static void leInt(byte[] b, int at, double degrees) {
        int v = (int) Math.round(degrees * 1e7);
        for (int i = 0; i < 4; i++) {
            b[at + i] = (byte) (v >> 8 * i);
        }
    }

    private static int leInt(byte[] b, int at) {
        return (b[at] & 0xFF) | (b[at + 1] & 0xFF) << 8 | (b[at + 2] & 0xFF) << 16 | b[at + 3] << 24;
    }

    private static int beInt(byte[] b, int at) {
        return b[at] << 24 | (b[at + 1] & 0xFF) << 16 | (b[at + 2] & 0xFF) << 8 | (b[at + 3] & 0xFF);
    }

    private static void close(java.io.Closeable c) {
        try {
            if (c != null) {
                c.close();
            }
        } catch (IOException e) {
            // closed anyway
        }
    }

    public static void main(String[] args) throws Exception {
        DroneStandIn drone = new DroneStandIn(Integer.parseInt(args[0]), Integer.parseInt(args[1]));
        drone.start();
    }
}
