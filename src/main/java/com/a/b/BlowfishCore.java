/*
 * Decrypts or encrypts one 64-bit block as two int halves with a Feistel round function over four
 * lookup tables, writing the swapped halves to dst.
 */
package com.a.b;

public final class BlowfishCore {

    public static void processBlock(int x0, int x1, boolean forEncryption, int ROUNDS, int[] pArray, int[][] sBoxes, int[] dst) {

        // decryption walks the P-array in reverse order
        if (!forEncryption) {
            // The caller's array is reversed in place and restored at 25, so it must not be read
            // elsewhere during the call.
            reverseArray(pArray);
        }

        for (int i = 0; i < ROUNDS; ++i) {
            int element = x0 ^ pArray[i];

            x0 = (((sBoxes[0][((element >>> 24))] + sBoxes[1][(((element >>> 16) & 0xff))])
                    ^ sBoxes[2][(((element >>> 8) & 0xff))]) + sBoxes[3][((element & 0xff))]) ^ x1;
            x1 = element;
        }

        // After reversal for decryption, these two entries are the original first two.
        x0 ^= pArray[pArray.length - 2];
        x1 ^= pArray[pArray.length - 1];

        if (!forEncryption) {
            reverseArray(pArray);
        }

        // The halves are swapped on output.
        dst[0] = x1;
        dst[1] = x0;
    }

    private static void reverseArray(int[] x) {
        for (int i = 0; i < x.length / 2; i++) {
            int temp = x[i];
            x[i] = x[x.length - i - 1];
            x[x.length - i - 1] = temp;
        }
    }
}
