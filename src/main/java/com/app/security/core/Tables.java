package com.app.security.core;

// Shared state for the block decryption in StreamCollector.
public final class Tables {
    public static final Object lock = new Object();
    public static int right = 0;
    public static int left = 0;
    public static int index = 0;

    public static void reverse(int[] key) {
        for (int i = 0; i < key.length / 2; i++) {
            int b = key[i];
            key[i] = key[key.length - i - 1];
            key[key.length - i - 1] = b;
        }
    }

    // Round function: combines the four S-box lookups for the input word.
    public static int mix(int in) {
        SBoxTable registry = SBoxTable.instance;
        in = (registry.boxes[0][in >>> 24] + registry.boxes[1][in >>> 16 & 255] ^ registry.boxes[2][in >>> 8 & 255]) + registry.boxes[3][in & 255];
        return in;
    }
}
