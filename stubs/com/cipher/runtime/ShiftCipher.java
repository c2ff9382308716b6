package com.cipher.runtime;

/**
 * Stands in for the string-encryption runtime's shift-cipher state that the obfuscated code locks
 * on and steps through. Only the members the code uses; it decodes nothing.
 */
public final class ShiftCipher {

    public static final Object lock = new Object();

    public static int index;
    public static int current;
    public static int rotation;

    private ShiftCipher() {
    }
}
