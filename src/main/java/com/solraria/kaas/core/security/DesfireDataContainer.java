package com.solraria.kaas.core.security;

/**
 * DESFire frame received from the vehicle.
 */
public final class DesfireDataContainer {

    private final byte[] payload;

    public DesfireDataContainer(byte[] payload) {
        this.payload = payload;
    }

    public final byte[] getPayload() {
        return payload;
    }
}
