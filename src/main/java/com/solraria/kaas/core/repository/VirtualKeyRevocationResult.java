package com.solraria.kaas.core.repository;

/**
 * Outcome of a virtual key revocation.
 */
public enum VirtualKeyRevocationResult {
    SUCCESSFUL,
    FAILED
}
