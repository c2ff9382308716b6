package com.solraria.kaas.core.security;

/**
 * Outcome of one write to the vehicle's secure channel.
 */
public final class TlsWriteDataResponse {

    private final boolean state;

    public TlsWriteDataResponse(boolean state) {
        this.state = state;
    }

    public final boolean getState() {
        return state;
    }
}
