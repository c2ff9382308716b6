package com.solraria.kaas.ble.internal.connection.rabbit.transfer.sprot;

/**
 * Stand-in for the BLE client library's result code of a transfer (segmented protocol) exchange.
 */
public enum SegProtocolError {
    NO_ERROR,
    BAD_REQUEST,
    NOT_FOUND;

    public boolean isSuccessful() {
        return this == NO_ERROR;
    }
}
