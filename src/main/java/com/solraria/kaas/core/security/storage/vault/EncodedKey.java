/*
 * Holds the encoded bytes that wrap replaces and unwrap reads, stored uncopied.
 */
package com.solraria.kaas.core.security.storage.vault;

public abstract class EncodedKey {

    protected byte[] encoded;

    public final byte[] getEncoded() {
        return encoded;
    }

    public final void setEncoded(byte[] key) {
        encoded = key;
    }
}
