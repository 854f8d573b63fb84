/*
 * Splits a short into two bytes; for example 0x1234 gives {0x12, 0x34}, and -2 (0xFFFE) gives
 * {0xFF, 0xFE}.
 */
package com.valdelix.macrochip.sj.gps.pro.utils;

public class TransformationUtils {

    /**
     * High byte first.
     */
    public static byte[] shortToByte(short value) {
        return new byte[]{(byte) (value >> 8), (byte) value};
    }
}
