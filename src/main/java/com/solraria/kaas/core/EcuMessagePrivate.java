/*
 * Holds one ECU message record as a mutable bean: a numeric id and serial number, the target
 * shared device id, and the message body as an already encoded string.
 */
package com.solraria.kaas.core;

/**
 * An ECU message the backend issued for a shared device.
 */
public class EcuMessagePrivate {

    private long id;
    private long serialNumber;
    private String sharedDeviceId;
    /**
     * Opaque text here; nothing in this class encodes or decodes it.
     */
    private String encodedMessage;

    public EcuMessagePrivate() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(long serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getSharedDeviceId() {
        return sharedDeviceId;
    }

    public void setSharedDeviceId(String sharedDeviceId) {
        this.sharedDeviceId = sharedDeviceId;
    }

    public String getEncodedMessage() {
        return encodedMessage;
    }

    public void setEncodedMessage(String encodedMessage) {
        this.encodedMessage = encodedMessage;
    }
}
