package com.solraria.kaas.ble;

/**
 * Stand-in for the BLE client library's link to a vehicle, with its connection states.
 */
public interface KaasBleConnection {
    enum BleConnectionState {
        CONNECTING,
        CONNECTED,
        DISCONNECTED,
        DISCONNECTING;

        public boolean isConnected() {
            return this == CONNECTED;
        }
    }
}
