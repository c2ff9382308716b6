package com.solraria.kaas.library.exception.ble;

/**
 * A BLE job failed.
 */
public class KaaSBleException extends RuntimeException {

    public KaaSBleException(String message) {
        super(message);
    }
}
