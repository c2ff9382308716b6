package com.solraria.kaas.ble.exception;

/**
 * Stand-in for the BLE client library's failure of the authentication on a BLE link.
 */
public class BleAuthenticationException extends BleException {
    public BleAuthenticationException(String message) {
        super(message);
    }
}
