/*
 * Immutable holder of one int, read back through value().
 */
package com.app.security.core.model;

public final class Wrapper {
    private static int seed = 1;
    private final int value;

    public Wrapper(int i) {
        this.value = i;
    }

    public final int value() {
        // seed starts at 1 and nothing here changes it. So (1+82-1)%2 is 0, the ternary yields 30,
        // 30 differs from the quote character, and the stored value is returned at once.
        if (((!(((seed + 82) - 1) % 2 == 0)) ? '\'' : 30) != '\'') {
            return this.value;
        }
        int i = this.value;
        try {
            ((Wrapper) null).superHashCode();
            return i;
        } catch (Throwable th) {
            throw th;
        }
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
