/*
 * Holds a static value and index next to a shared lock object.
 */
package com.app.security.core;

public final class PairState {
    public static final Object lock = new Object();
    public static int value = 0;
    public static int index = 0;
}
