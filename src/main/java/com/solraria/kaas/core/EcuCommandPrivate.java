package com.solraria.kaas.core;

/**
 * An ECU command a shared device gave, to be sent to the backend.
 */
public class EcuCommandPrivate {

    private String sharedDeviceId;
    private String encodedCommand;

    public EcuCommandPrivate() {
    }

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
