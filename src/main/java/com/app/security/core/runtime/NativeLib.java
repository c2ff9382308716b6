/*
 * Subclass whose first use triggers NativeBase's library load; it adds only a static count.
 */
package com.app.security.core.runtime;

public final class NativeLib extends NativeBase {
    static int count = 0;
}
