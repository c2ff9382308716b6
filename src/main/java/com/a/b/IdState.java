/*
 * Holds three public static ints next to a public lock object.
 */
package com.a.b;

public final class IdState {

    public static final Object LOCK = new Object();
    public static int value1, value2, value3;
}
