/*
 * Holds one mutable static integer next to a shared lock object.
 */
package com.app.security.core;

public final class CounterState {
    public static final Object lock = new Object();
    public static int value;
}
