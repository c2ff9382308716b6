/*
 * Holds a public static counter next to a public lock object.
 */
package com.a.b;

public final class EncodedCommandState {

    public static final Object LOCK = new Object();
    public static int counter;
}
