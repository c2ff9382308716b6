/*
 * Adapts the BLE authentication service to the security core's TLS transport: written bytes go out
 * through the service and observed bytes come back wrapped for the TLS layer.
 */
package com.solraria.kaas.library.internal.authentication;

import com.solraria.kaas.ble.internal.connection.rabbit.AuthService;
import com.solraria.kaas.core.security.CipheredDataContainer;
import com.solraria.kaas.core.security.TlsCommunication;
import com.solraria.kaas.core.security.TlsWriteDataResponse;

import io.reactivex.Flowable;
import io.reactivex.Single;

/**
 * Carries the TLS records of the security core over the BLE secure-channel service of the link.
 */
final class AuthServiceTransport implements TlsCommunication {
    private final AuthService authService;

    AuthServiceTransport(AuthService authService) {
        this.authService = authService;
    }

    @Override
    public Flowable<CipheredDataContainer> dataReceived() {
        // Each chunk the service emits becomes one container, in arrival order.
        return authService.observe().map(CipheredDataContainer::new);
    }

    @Override
    public Single<TlsWriteDataResponse> writeData(byte[] data) {
        // The service's write result is wrapped once the write completes.
        return authService.write(data).map(TlsWriteDataResponse::new);
    }
}
