/*
 * Three outcomes of opening a session; isSuccessful is true only for SUCCESSFUL.
 */
package com.solraria.kaas.library.external;

/**
 * Outcome of KAAS#openSession.
 */
public enum OpenSessionResult {
    SUCCESSFUL,
    UNKNOWN_ERROR,
    INVALID_SESSION_RESPONSE_TOKEN;

    public boolean isSuccessful() {
        return this == SUCCESSFUL;
    }
}
