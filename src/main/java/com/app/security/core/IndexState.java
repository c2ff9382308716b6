/*
 * Holds one mutable static index next to a shared lock object.
 */
package com.app.security.core;

public final class IndexState {
    public static final Object lock = new Object();
    public static int index = 0;
}
