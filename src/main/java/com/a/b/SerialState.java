/*
 * Holds public static ints, chars and a byte next to a public lock object.
 */
package com.a.b;

public final class SerialState {

    public static final Object LOCK = new Object();
    public static int value1, value2;
    public static char char1, char2;
    public static byte byteValue;
}
