package com.solraria.kaas.library.exception.ble;

/**
 * The vehicle needs a time synchronisation that could not be done (no or bad internet connection).
 */
public class KaaSBleTimeSyncException extends RuntimeException {

    public KaaSBleTimeSyncException() {
        super("Vehicle time synchronisation failed");
    }
}
