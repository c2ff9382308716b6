package com.solraria.kaas.library.external;

/**
 * Outcome of a connection to the vehicle: the link is up and the secure session open, or why not.
 */
public enum ConnectionResult {
    SUCCESSFUL,
    AUTHENTICATION_FAILED,
    ERROR_UNKNOWN
}
