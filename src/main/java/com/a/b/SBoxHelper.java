package com.a.b;

public final class SBoxHelper {

    public static int value1, value2, value3;
    public static final Object LOCK = new Object();

    public static void reverseArray(int[] x) {
        for (int i = 0; i < x.length / 2; i++) {
            int temp = x[i];
            x[i] = x[x.length - i - 1];
            x[x.length - i - 1] = temp;
        }
    }

    public static int sBoxLookup(int y) {
        EcuCommandPrivate instance = EcuCommandPrivate.getSharedDeviceId;

        return ((instance.getEncodedCommand[0][y >>> 24] + instance.getEncodedCommand[1][y >>> 16 & 0xFF]) ^ instance.getEncodedCommand[2][y >>> 8 & 0xFF]) + instance.getEncodedCommand[3][y & 0xFF];
    }
}
