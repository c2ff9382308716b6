package com.solraria.kaas.core.repository.entity;

/**
 * Row of the ecu_command table: a command waiting to be sent to the backend.
 */
public class EcuCommandEntity {

    private String sharedDeviceId;
    private String encodedCommand;

    public String getSharedDeviceId() {
        return sharedDeviceId;
    }

    public void setSharedDeviceId(String sharedDeviceId) {
        this.sharedDeviceId = sharedDeviceId;
    }

    public String getEncodedCommand() {
        return encodedCommand;
    }

    public void setEncodedCommand(String encodedCommand) {
        this.encodedCommand = encodedCommand;
    }
}
