/*
 * Immutable int result code for TLS operations, created through of, with isSuccess treating only
 * zero as success. equals and hashCode depend on the int alone. toString gives a fixed message for
 * 0 down to -3 and a generic one for anything else.
 */
package com.solraria.kaas.core.security.core;

import java.util.Objects;

/**
 *
 * Status class that reflect tls status
 *
 */
public final class TlsCode {

    private final int value;

    private TlsCode(int value) {
        this.value = value;
    }

    public static TlsCode of(int code) {
        return new TlsCode(code);
    }

    public final int getValue() {
        return this.value;
    }

    /**
     * Only exactly 0 succeeds; every other value, positive or negative, counts as a failure.
     */
    public final boolean isSuccess() {
        return this.value == 0;
    }

    @Override
    public final String toString() {
        switch (value) {
            case 0:
                return "OK";
            case -1:
                return "Error";
            case -2:
                return "Invalid key";
            case -3:
                return "Tls alert";
            default:
                return "Unknown error";
        }
    }

    @Override
    public final int hashCode() {
        return Objects.hash(value);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        // Requires the exact same class, so a bare Integer never equals a TlsCode.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        TlsCode other = (TlsCode) obj;

        return value == other.value;
    }
}
