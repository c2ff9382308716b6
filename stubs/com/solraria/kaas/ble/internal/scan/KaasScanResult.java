package com.solraria.kaas.ble.internal.scan;

import com.solraria.kaas.ble.KaasDevice;

/**
 * Stand-in for the BLE client library's scan hit: the device advertising the wanted BLE name.
 */
public final class KaasScanResult {
    private final KaasDevice kaasDevice;

    public KaasScanResult(KaasDevice kaasDevice) {
        this.kaasDevice = kaasDevice;
    }

    public KaasDevice getKaasDevice() {
        return kaasDevice;
    }
}
