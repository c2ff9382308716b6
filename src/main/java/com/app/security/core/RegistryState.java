/*
 * Holds static count and index integers next to a shared lock object.
 */
package com.app.security.core;

public final class RegistryState {
    public static final Object lock = new Object();
    public static int count = 0;
    public static int index = 0;
}
