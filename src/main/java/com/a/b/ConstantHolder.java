/*
 * Holds publicly writable static ints and chars beside a public lock object.
 */
package com.a.b;

public final class ConstantHolder {

    public static final Object LOCK = new Object();

    public static int value1, value2, value3;
    public static char char1, char2;
    public static int value4, value5;

}
