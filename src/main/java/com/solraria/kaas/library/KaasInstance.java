package com.solraria.kaas.library;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Handle on the running SDK, injected into the use cases. Also encodes the integer fields of the
 * signed virtual key data.
 */
@Singleton
public class KaasInstance {

    @Inject
    public KaasInstance() {
    }

    /**
     * Big-endian encoding of the lowest {@code length} bytes of {@code value}.
     */
    public static byte[] toBytes(int value, int length) {
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            bytes[length - 1 - i] = (byte) (value >>> (8 * i));
        }
        return bytes;
    }
}
