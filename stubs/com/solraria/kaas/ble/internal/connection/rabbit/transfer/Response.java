package com.solraria.kaas.ble.internal.connection.rabbit.transfer;

import com.solraria.kaas.ble.internal.connection.rabbit.transfer.sprot.SegProtocolError;

/**
 * Stand-in for the BLE client library's answer or notification from a vehicle resource.
 */
public final class Response {
    private final String resource;
    private final SegProtocolError errorCode;
    private final byte[] content;

    public Response(String resource, SegProtocolError errorCode, byte[] content) {
        this.resource = resource;
        this.errorCode = errorCode;
        this.content = content;
    }

    public String getResource() {
        return resource;
    }

    public SegProtocolError getErrorCode() {
        return errorCode;
    }

    public byte[] getContent() {
        return content;
    }
}
