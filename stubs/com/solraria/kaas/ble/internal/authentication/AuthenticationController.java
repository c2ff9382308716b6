package com.solraria.kaas.ble.internal.authentication;

import com.solraria.kaas.ble.KaasBleConnection;

import io.reactivex.Single;

/**
 * Stand-in for the BLE client library's hook that authenticates a link once it is up
 * ({@link #authenticate}) and is told when it goes down ({@link #revoke}).
 */
public interface AuthenticationController {
    Single<AuthenticationState> authenticate(KaasBleConnection connection);

    void revoke();

    enum AuthenticationState {
        SUCCESSFUL,
        AUTHENTICATION_FAILED,
        ERROR_UNKNOWN;

        public boolean isSuccessful() {
            return this == SUCCESSFUL;
        }
    }
}
