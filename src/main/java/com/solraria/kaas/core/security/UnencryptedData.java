package com.solraria.kaas.core.security;

/**
 * Application data decrypted from the TLS session.
 */
public final class UnencryptedData {

    private final byte[] data;

    public UnencryptedData(byte[] data) {
        this.data = data;
    }

    public final byte[] getData() {
        return data;
    }
}
