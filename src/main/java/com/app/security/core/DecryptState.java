/*
 * Holds the position and current character that StringTable.mix updates while holding this lock.
 */
package com.app.security.core;

public final class DecryptState {
    public static final Object lock = new Object();
    public static int index = 0;
    public static char current = 0;
}
