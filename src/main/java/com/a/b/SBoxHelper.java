/*
 * Offers an in-place int array reversal and the four-table round function applied to the tables in
 * SBoxTable.instance.
 */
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
        SBoxTable instance = SBoxTable.instance;

        // No mask is needed after >>> 24 because an unsigned shift leaves 0..255, so the result
        // matches the combine in BlowfishCore's round loop.
        return ((instance.boxes[0][y >>> 24] + instance.boxes[1][y >>> 16 & 0xFF]) ^ instance.boxes[2][y >>> 8 & 0xFF]) + instance.boxes[3][y & 0xFF];
    }
}
