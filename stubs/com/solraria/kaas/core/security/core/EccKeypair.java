package com.solraria.kaas.core.security.core;

/**
 * Stand-in for the native security library's key pair result (see {@link JniSecurityCore}): a
 * PKCS#8 DER private key and a NUL-terminated PEM public key, as the native library hands them out.
 */
public class EccKeypair {

    private final byte[] privateKey;
    private final byte[] publicKey;

    public EccKeypair(byte[] privateKey, byte[] publicKey) {
        this.privateKey = privateKey;
        this.publicKey = publicKey;
    }

    public final byte[] getPrivateKey() {
        return privateKey;
    }

    public final byte[] getPublicKey() {
        return publicKey;
    }
}
