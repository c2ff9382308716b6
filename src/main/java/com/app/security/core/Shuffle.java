package com.app.security.core;

public final class Shuffle {
    public static final Object lock = new Object();
    public static int value = 0;
    public static int index = 0;

    // Puts up to four characters whose mask bit equals start at the front, the rest after them.
    public static char[] shuffle(long mask, char[] chars, int start) {
        int end = chars.length;
        char[] buf = new char[end];
        int bi = 0;
        int ei = 4;
        for (int i = 0; i < chars.length; i++) {
            if (((mask >>> i & 1) == start && bi < 4) || ei >= end) {
                buf[bi] = chars[i];
                bi++;
            } else {
                buf[ei] = chars[i];
                ei++;
            }
        }
        return buf;
    }
}
