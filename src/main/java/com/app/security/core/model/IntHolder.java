/*
 * Immutable holder of a single int set at construction.
 */
package com.app.security.core.model;

public final class IntHolder {
    private final int value;

    public IntHolder(int i) {
        this.value = i;
    }

    public final int value() {
        return this.value;
    }
}
