/*
 * Byte and hex conversions plus a collection check that accepts null; the conversions do not check
 * their input.
 */
package com.valdelix.baselibrary.utils;

import java.util.Collection;

public class ObjectUtils {

    /**
     * Two bytes, high byte first, as a signed short.
     */
    public static short byte2ToShort2(byte[] two) {
        // Big-endian: {0xFF, 0xFE} gives 0xFFFE, which the cast turns into -2; masking each byte
        // with 0xFF stops sign extension.
        return (short) (((two[0] & 0xFF) << 8) | (two[1] & 0xFF));
    }

    /**
     * Lower-case hex, two characters a byte, no separators.
     */
    public static String bytesToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }

    public static byte[] hexStringToByte(String hex) {
        // An odd-length string drops its last character, a non-hex pair throws
        // NumberFormatException, and "ff" becomes (byte) -1.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
