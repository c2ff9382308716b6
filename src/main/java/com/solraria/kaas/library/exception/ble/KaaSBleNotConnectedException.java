package com.solraria.kaas.library.exception.ble;

/**
 * The vehicle of the selected virtual key is not connected.
 */
public class KaaSBleNotConnectedException extends RuntimeException {

    public KaaSBleNotConnectedException() {
        super("Vehicle not connected");
    }
}
