package com.solraria.kaas.library.internal.device.timesync;

/**
 * {@link SyncResult} contains all possible outcomes for synchronization request.
 */
public enum SyncResult {
    /**
     * Synchronization is successfully finished.
     */
    DONE,
    /**
     * Synchronization is not needed.
     */
    NOT_NEEDED,
    /**
     * Synchronization is needed, but there is no Internet connection.
     */
    NEEDED_BUT_NO_INTERNET_CONNECTION,
    /**
     * Synchronization is needed, but the request to the remote services failed.
     */
    NEEDED_BUT_BAD_INTERNET_CONNECTION,
    /**
     * Synchronization was skipped.
     */
    SKIPPED,
    /**
     * Status of synchronization is unknown due to unknown error.
     */
    UNKNOWN_ERROR;

}
