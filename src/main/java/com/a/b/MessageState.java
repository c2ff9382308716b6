/*
 * Holds one public static int next to a public lock object.
 */
package com.a.b;

public final class MessageState {

    public static final Object LOCK = new Object();
    public static int value;
}
