package com.valdelix.macrochip.sj.gps.pro.utils;

import com.valdelix.baselibrary.listeners.AnalysisListener;

/**
 * Frames both ways: header (phone to drone 5A 55, drone to phone 5A 5F), LEN, CMD, payload, XOR.
 * LEN counts CMD and payload; the XOR covers LEN to the last payload byte. TODO(skeleton)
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

    public static boolean check(byte[] frame) {
        return false;
    }

    public static void sjrc(AnalysisListener listener, byte[] frame) {
    }
}
