/*
 * Holds one ECU message read from the backend. The fields have no setters and are read only
 * through getters, and an absent id or serial number reads as 0.
 */
package com.solraria.kaas.core.repository.net.pojo;

/**
 * EM: {"id":long,"serialNumber":long,"sharedDeviceId":str,"encodedMessage":b64}.
 */
public class EcuMessageJson {

    private long id;
    private long serialNumber;
    private String sharedDeviceId;
    private String encodedMessage;

    public long getId() {
        return id;
    }

    public long getSerialNumber() {
        return serialNumber;
    }

    public String getSharedDeviceId() {
        return sharedDeviceId;
    }

    public String getEncodedMessage() {
        return encodedMessage;
    }
}
