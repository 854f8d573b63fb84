package com.valdelix.macrochip.sj.gps.pro.utils;

import com.valdelix.baselibrary.listeners.AnalysisListener;

import java.util.Arrays;

/**
 * Frames both ways: header (phone to drone 5A 55, drone to phone 5A 5F), LEN, CMD, payload, XOR.
 * LEN counts CMD and payload, so a frame is LEN+4 bytes; the XOR covers LEN to the last payload byte.
 */
public class AnalysisUtils {

    // Phone to drone.
    /** payload: rotate (0..127, 64 neutral), take-off, land, return home (0 or 1 each). */
    public static final int CMD_CONTROL = 0x01;
    /** payload: phone longitude, latitude, each a little-endian int32 in 1e-7 degrees. */
    public static final int CMD_FOLLOW = 0x02;
    public static final int CMD_SETTINGS = 0x06;
    public static final int CMD_WAYPOINTS = 0x07;

    // Drone to phone, with the listener codes they give.
    /** 22 bytes: 9 to 2017 (distance), 8 to 2022 (GPS), 1 to 2023 (GPS level), 2 to 2024 (heading), 2 to 2025 (tilt). */
    public static final int CMD_FLY_INFO = 0x10;
    /** to 215: plane battery. */
    public static final int CMD_PLANE_BATTERY = 0x11;
    /** to 216: controller battery. */
    public static final int CMD_CONTROL_BATTERY = 0x12;
    /** to 4027: alert text, GB2312. */
    public static final int CMD_ALERT = 0x13;
    /** to 194: follow state. */
    public static final int CMD_FOLLOW_STATE = 0x14;
    /** to 4029: waypoint status. */
    public static final int CMD_WAYPOINT_STATE = 0x15;
    /** to 208: record command. */
    public static final int CMD_RECORD = 0x16;
    /** to 209: photo command. */
    public static final int CMD_PHOTO = 0x17;
    /** to 4030: settings and flight state. */
    public static final int CMD_FLIGHT_STATE = 0x18;
    /** to 4031: prompt. */
    public static final int CMD_PROMPT = 0x19;

    /**
     * The listener codes the parts of a fly-info payload go to, with their offsets and sizes. The
     * GPS level, heading and tilt go before the position, so the plane marker turns and the
     * coordinate log line shows the GPS level of the same frame.
     */
    private static final int[] FLY_INFO_CODES = {2017, 2023, 2024, 2025, 2022};
    private static final int[] FLY_INFO_OFFSETS = {0, 17, 18, 20, 9};
    private static final int[] FLY_INFO_SIZES = {9, 1, 2, 2, 8};

    /**
     * True when the frame is LEN+4 bytes long and its last byte is the XOR of bytes 2..n-2.
     */
    public static boolean check(byte[] frame) {
        if (frame.length < 5 || frame.length != (frame[2] & 0xFF) + 4) {
            return false;
        }
        byte xor = 0;
        for (int i = 2; i < frame.length - 1; i++) {
            xor ^= frame[i];
        }
        return xor == frame[frame.length - 1];
    }

    /**
     * Hands the frame's payload (bytes 4..n-2) to the listener under the code its CMD gives.
     */
    public static void sjrc(AnalysisListener listener, byte[] frame) {
        byte[] payload = Arrays.copyOfRange(frame, 4, frame.length - 1);
        int code;
        switch (frame[3]) {
            case CMD_FLY_INFO:
                for (int i = 0; i < FLY_INFO_CODES.length; i++) {
                    int from = FLY_INFO_OFFSETS[i];
                    listener.data(FLY_INFO_CODES[i], Arrays.copyOfRange(payload, from, from + FLY_INFO_SIZES[i]));
                }
                return;
            case CMD_PLANE_BATTERY:
                code = 215;
                break;
            case CMD_CONTROL_BATTERY:
                code = 216;
                break;
            case CMD_ALERT:
                code = 4027;
                break;
            case CMD_FOLLOW_STATE:
                code = 194;
                break;
            case CMD_WAYPOINT_STATE:
                code = 4029;
                break;
            case CMD_RECORD:
                code = 208;
                break;
            case CMD_PHOTO:
                code = 209;
                break;
            case CMD_FLIGHT_STATE:
                code = 4030;
                break;
            case CMD_PROMPT:
                code = 4031;
                break;
            default:
                return;
        }
        listener.data(code, payload);
    }
}
