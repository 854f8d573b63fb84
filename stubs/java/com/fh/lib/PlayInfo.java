/* Stand-in for the device's video SDK (com.fh.lib): what the device reported about itself,
   filled from the device-info datagram by StreamClient. TODO(skeleton) */
package com.fh.lib;

public class PlayInfo {
    public static DeviceType deviceType;
    public static int playType;
    public static String firmwareVer;
    public static String deviceId;
    /** Size of the I420 frames the device streams. */
    public static int videoWidth;
    public static int videoHeight;

    public static boolean is5G() {
        return false;
    }

    public enum DeviceType {
        UDP, UDP_4K
    }
}
