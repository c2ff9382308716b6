/*
 * Wraps the bytes of one DESFire frame; build stores the varargs array by reference, so a caller
 * that passes its own array and later changes it sees the change through getData.
 */
package com.solraria.kaas.core.security;

/**
 * DESFire frame to send to the vehicle.
 */
public final class DesfireWriteDataRequest {

    private final byte[] data;

    private DesfireWriteDataRequest(byte[] data) {
        this.data = data;
    }

    public static DesfireWriteDataRequest build(byte... data) {
        return new DesfireWriteDataRequest(data);
    }

    public final byte[] getData() {
        return data;
    }
}
