/*
 * Reorders a char array by the bits of a mask.
 */
package com.a.b;

public final class CharPermuter {

    public static int value1, value2;

    public static final Object LOCK = new Object();

    public static char[] permute(long bits, char[] chars, int bitValue) {
        char[] temp = new char[chars.length];
        int j = 0;
        int k = 4;
        for (int i = 0; i < chars.length; i++) {
            // Bit-matching chars fill slots 0..3 and the rest fill from 4. Once 4 passes the end,
            // everything goes front. For length 6, bits 0b11 and bitValue 1, the order is c0 c1 c4
            // c5 c2 c3.
            if (((((bits >>> i) & 1) == bitValue) && (j < 4)) || (k >= chars.length)) {
                temp[j++] = chars[i];
            } else {
                temp[k++] = chars[i];
            }
        }

        return temp;
    }

}
