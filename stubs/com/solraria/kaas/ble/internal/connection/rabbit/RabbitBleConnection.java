package com.solraria.kaas.ble.internal.connection.rabbit;

import com.solraria.kaas.ble.KaasBleConnection;

/**
 * Stand-in for the BLE client library's link to a vehicle module: its resource service
 * ({@link TransferService}) and its secure-channel service ({@link AuthService}).
 */
public final class RabbitBleConnection implements KaasBleConnection {
    private final TransferService transferService;
    private final AuthService authService;

    public RabbitBleConnection(TransferService transferService, AuthService authService) {
        this.transferService = transferService;
        this.authService = authService;
    }

    public TransferService getTransferService() {
        return transferService;
    }

    public AuthService getAuthService() {
        return authService;
    }
}
