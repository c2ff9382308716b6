package com.cipher.runtime;

/**
 * Stands in for the string-encryption runtime's block-cipher state that the obfuscated code locks
 * on and steps through. Only the members the code uses; the key schedule is not in the sources, so
 * it decodes nothing.
 */
public final class BlockCipher {

    public static final Object lock = new Object();

    public static int index;
    public static int left;
    public static int right;

    private BlockCipher() {
    }

    public static void permute(int[] keyTable) {
        throw new UnsupportedOperationException("string tables are not available");
    }

    public static int feistel(int half) {
        throw new UnsupportedOperationException("string tables are not available");
    }
}
