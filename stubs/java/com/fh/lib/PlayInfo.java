/* Stand-in for the device's video SDK (com.fh.lib): what the device reported about itself,
   filled from the device-info datagram by StreamClient. */
package com.fh.lib;

public class PlayInfo {
    public static DeviceType deviceType;
    /** 4: the device takes commands by TCP. */
    public static int playType;
    public static String firmwareVer;
    public static String deviceId;
    /** Size of the I420 frames the device streams. */
    public static int videoWidth;
    public static int videoHeight;
    /** The device's Wi-Fi runs on 5 GHz. */
    static boolean fiveG;

    public static boolean is5G() {
        return fiveG;
    }

    public enum DeviceType {
        UDP, UDP_4K
    }
}
