package com.solraria.kaas.core.security.keystore;

/**
 * The device key pair as the core uses it: private key bytes and public key bytes (PEM).
 */
public final class KeyMaterial {

    private final byte[] keyBytes;
    private final byte[] publicKeyBytes;

    public KeyMaterial(byte[] keyBytes, byte[] publicKeyBytes) {
        this.keyBytes = keyBytes;
        this.publicKeyBytes = publicKeyBytes;
    }

    public final byte[] getKeyBytes() {
        return keyBytes;
    }

    public final byte[] getPublicKeyBytes() {
        return publicKeyBytes;
    }
}
