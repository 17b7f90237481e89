/*
 * Converts between byte arrays and upper-case hex strings, Base64 text and big-endian ints, and
 * concatenates arrays; every method is static and keeps no state. hexStringToBytes reverses
 * bytesToHexString, which writes two digits per byte. bytesToIntBigEndian builds its result from
 * the unsigned values that byteToInt produces.
 */
package com.assaabloy.stg.android.util;

import android.util.Base64;

import org.apache.commons.lang3.Validate;

public class ByteUtil {
    private static final int HEX_RADIX = 16;
    private static final int TWO = 2;
    private static final int BYTE_MASK = 0xFF;

    private ByteUtil() {
        // Not used.
    }

    public static String bytesToHexString(byte[] bytes) {
        StringBuilder result = new StringBuilder();
        for (byte b : bytes) {
            // %02X formats a byte as its unsigned value, so (byte) -1 becomes "FF" and not a
            // sign-extended form; an empty array gives "".
            result.append(String.format("%02X", b));
        }
        return result.toString();
    }

    public static byte[] hexStringToBytes(String hexString) {
        // Odd-length input fails here, while an empty string passes and yields an empty array;
        // upper- and lower-case digits both parse.
        Validate.isTrue(hexString.length() % TWO == 0,
                "Hex string must have an even number of characters.");

        byte[] bytes = new byte[hexString.length() / TWO];

        int i = 0;
        while (i < hexString.length()) {
            String byteString = hexString.substring(i, i + TWO);
            try {
                // Each pair of characters fills one byte: "A0" parses to 160, and the narrowing
                // cast stores it as -96.
                bytes[i / TWO] = (byte) Integer.parseInt(byteString, HEX_RADIX);
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("Hex string could not be parsed", e);
            }
            i = i + TWO;
        }

        return bytes;
    }

    public static String bytesToBase64(byte[] bytes) {
        // NO_WRAP keeps the encoded text on a single line with no line breaks.
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    public static byte[] base64ToBytes(String base64) {
        return Base64.decode(base64, Base64.NO_WRAP);
    }

    /**
     * Parse bytes to an integer in big-endian representation.
     *
     * @param bytes Bytes to parse to integer.
     * @return The integer representation of the bytes.
     */
    public static int bytesToIntBigEndian(byte... bytes) {
        // Exactly four bytes are required; any other count throws IllegalArgumentException.
        Validate.isTrue(bytes.length == Integer.BYTES);

        // @formatter:off
        return (byteToInt(bytes[0]) << 24)
                | (byteToInt(bytes[1]) << 16)
                | (byteToInt(bytes[2]) << 8)
                | (byteToInt(bytes[3]));
        // @formatter:on
    }

    public static int byteToInt(byte b) {
        // Masking undoes sign extension, so byte -1 becomes 255 instead of -1.
        return ((int) b & BYTE_MASK);
    }

    /**
     * Reverses bytesToIntBigEndian: 0x01020304 becomes {1, 2, 3, 4}, because each cast keeps only
     * the low eight bits of the shifted value.
     */
    public static byte[] intToBytesBigEndian(int integer) {
        // @formatter:off
        return new byte[] {
                (byte) (integer >> 24),
                (byte) (integer >> 16),
                (byte) (integer >> 8),
                (byte) (integer)
        };
        // @formatter:on
    }

    /**
     * The first pass sizes the result so that the second pass can copy each part in order; with no
     * arguments the result is empty.
     */
    public static byte[] join(byte[]... bytes) {
        int totalLength = 0;
        for (byte[] part : bytes) {
            totalLength += part.length;
        }

        byte[] result = new byte[totalLength];
        int writeIndex = 0;
        for (byte[] part : bytes) {
            System.arraycopy(part, 0, result, writeIndex, part.length);
            writeIndex += part.length;
        }

        return result;
    }
}
