package com.valdelix.baselibrary.model;

/**
 * Static configuration, set by the application before and after BaseApplication.onCreate.
 */
public class ConfigureInfo {
    /** TCP command and telemetry port of the device. */
    public static final int TCP_PORT = 8888;
    /** UDP port of the device's video and data link. */
    public static final int UDP_PORT = 8080;

    /** Drop and reopen a TCP link that has been silent for 3 s. */
    public static boolean checkTcp = false;
    public static boolean LOG_SHOW_DELETE_ALL = true;
    public static boolean LOG_SHOW_PASSWORD = false;
    /** Save photos from the source frame when no filter, zoom or translation is active. */
    public static boolean ORIGINAL_IMAGE = false;
    /** EXIF Make of the photos. */
    public static String IMAGE_CAMERA_NAME = "";
    /** EXIF Model of the photos. */
    public static String IMAGE_CAMERA_MODE = "";
}
