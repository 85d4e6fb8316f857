/*
 * Hex formatting for byte arrays, plus a two-byte signed reader.
 */
package com.jalmerel.icomwellblesdk.packet;

public class HexUtil {

    public static String bytesToHex(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xff prints a negative byte such as -1 as FF rather than sign-extended.
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }

    public static String toHexString(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X ", b & 0xff));
        }
        return sb.toString().trim();
    }

    public static short toSignedShort(byte[] bytes, boolean bigEndian) {
        // Needs at least two bytes. FF FE gives -2 big-endian and 0xFEFF, which is -257,
        // little-endian.
        return bigEndian ? (short) ((bytes[0] & 0xff) << 8 | (bytes[1] & 0xff))
                : (short) ((bytes[1] & 0xff) << 8 | (bytes[0] & 0xff));
    }
}
