package com.solraria.kaas.core.security;

public final class Utils {

    private Utils() {
    }

    /**
     * Reads the bytes as one unsigned big-endian number.
     */
    public static int byteArrayToInt(byte[] bytes) {
        int value = 0;
        for (byte b : bytes) {
            value = (value << 8) | (b & 0xFF);
        }
        return value;
    }

    /**
     * Writes the low length bytes of value, big-endian.
     */
    public static byte[] intToByteArray(int value, int length) {
        byte[] bytes = new byte[length];
        for (int i = length - 1; i >= 0; i--) {
            bytes[i] = (byte) value;
            value >>>= 8;
        }
        return bytes;
    }

    public static boolean isNull(Object object) {
        return object == null;
    }
}
