package com.solraria.kaas.core.security;

/**
 * Bytes received from the vehicle's secure channel, still encrypted.
 */
public final class CipheredDataContainer {

    private final byte[] data;

    public CipheredDataContainer(byte[] data) {
        this.data = data;
    }

    public final byte[] getData() {
        return data;
    }
}
