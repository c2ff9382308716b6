package com.solraria.kaas.ble.exception;

/**
 * Stand-in for the BLE client library's failure of a BLE operation (the library is not served).
 */
public class BleException extends Exception {
    public BleException(String message) {
        super(message);
    }
}
