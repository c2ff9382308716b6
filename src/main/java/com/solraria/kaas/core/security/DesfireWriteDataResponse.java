/*
 * Holds the single flag of one DESFire write, fixed at construction and read back through
 * getState.
 */
package com.solraria.kaas.core.security;

/**
 * Outcome of one DESFire write.
 */
public final class DesfireWriteDataResponse {

    private final boolean state;

    public DesfireWriteDataResponse(boolean state) {
        this.state = state;
    }

    public final boolean getState() {
        return state;
    }
}
