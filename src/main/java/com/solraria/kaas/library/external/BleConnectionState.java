package com.solraria.kaas.library.external;

/**
 * State of the BLE link to the vehicle of the selected virtual key.
 */
public enum BleConnectionState {
    CONNECTING,
    CONNECTED,
    DISCONNECTED,
    DISCONNECTING
}
