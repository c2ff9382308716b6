/*
 * Mutable static fields (a character pair, a flag byte, an index and a count) kept next to a
 * shared lock object.
 */
package com.app.security.core;

public final class CharState {
    public static final Object lock = new Object();
    public static char low = 0;
    public static char high = 0;
    public static byte flagByte;
    public static int index = 0;
    public static int count = 0;
}
