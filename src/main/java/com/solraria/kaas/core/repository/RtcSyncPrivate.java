package com.solraria.kaas.core.repository;

import com.solraria.kaas.core.EcuMessagePrivate;

/**
 * The backend's answer to an RTC sync: the ECU message that sets the vehicle's clock.
 */
public class RtcSyncPrivate {

    private final EcuMessagePrivate ecuMessagePrivate;

    public RtcSyncPrivate(EcuMessagePrivate ecuMessagePrivate) {
        this.ecuMessagePrivate = ecuMessagePrivate;
    }

    public EcuMessagePrivate getEcuMessagePrivate() {
        return ecuMessagePrivate;
    }
}
