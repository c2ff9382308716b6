package com.solraria.kaas.library.external;

/**
 * Outcome of a virtual key revocation.
 */
public enum RevokeVirtualKeyResult {
    OK,
    REVOCATION_FAILED
}
