/*
 * Plain holder for one ECU message, with getters and setters and no checks.
 */
package com.solraria.kaas.core.repository.entity;

/**
 * Row of the ecu_message table: an ECU message the backend issued for a shared device.
 */
public class EcuMessageEntity {

    /**
     * Primitive id, so an unset entity reads 0; EcuMessageRemoteDataSource matches entries with ==
     * on this value, which compares the numbers themselves.
     */
    private long id;
    private String sharedDeviceId;
    private long serialNumber;
    private String encodedMessage;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getSharedDeviceId() {
        return sharedDeviceId;
    }

    public void setSharedDeviceId(String sharedDeviceId) {
        this.sharedDeviceId = sharedDeviceId;
    }

    public long getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(long serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getEncodedMessage() {
        return encodedMessage;
    }

    public void setEncodedMessage(String encodedMessage) {
        this.encodedMessage = encodedMessage;
    }
}
