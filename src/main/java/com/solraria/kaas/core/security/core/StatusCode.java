/*
 * Wraps an int result code in an immutable value object that is built only through of, since the
 * constructor is private. Equality and hashing go by the int alone. toString maps 0, -1 and -2 to
 * fixed messages and reports every other value as unknown.
 */
package com.solraria.kaas.core.security.core;

import java.util.Objects;

/**
 *
 * Status class wrapping an int result code
 *
 */
public final class StatusCode {

    private final int value;

    private StatusCode(int value) {
        this.value = value;
    }

    public final int getValue() {
        return this.value;
    }

    @Override
    public final boolean equals(Object obj) {

        if (this == obj) {
            return true;
        }

        if (obj == null) {
            return false;
        }

        if (obj instanceof Integer) {
            StatusCode newStatusCodeOBJ = new StatusCode((int) obj);
            return value == newStatusCodeOBJ.value;
        }

        if (getClass() != obj.getClass()) {
            return false;
        }

        StatusCode other = (StatusCode) obj;

        return value == other.value;
    }

    @Override
    public final String toString() {
        // Example: of(-2).toString() gives "Invalid key", while of(5) or of(-3) falls through to
        // the default text.
        switch (value) {
            case 0:
                return "OK";
            case -1:
                return "Invalid";
            case -2:
                return "Invalid key";
            default:
                return "Unknown error";
        }
    }

    @Override
    public final int hashCode() {
        // Hashes only the int, so two StatusCode objects holding the same value produce the same
        // hash and compare equal.
        return Objects.hash(value);
    }

    /**
    *
    * Generate a Status code From int
    *
    * @param  resultCode int result code
    *
    */
    public static StatusCode of(int resultCode) {
        return new StatusCode(resultCode);
    }
}
