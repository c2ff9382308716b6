/*
 * Loads the named native library in its static initializer, so the load runs once, when this class
 * or a subclass is first initialized.
 */
package com.app.security.core.runtime;

class NativeBase {
    static {
        System.loadLibrary("");
    }
}
