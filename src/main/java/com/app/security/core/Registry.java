/*
 * Holds static mode, count and flag integers next to a shared lock object.
 */
package com.app.security.core;

public final class Registry {
    public static final Object lock = new Object();
    public static int mode = 0;
    public static int count = 0;
    public static int flag;
}
