package com.solraria.kaas.library.external;

/**
 * Whether a scan saw the vehicle of the selected virtual key.
 */
public enum ScanResult {
    VISIBLE,
    NOT_VISIBLE
}
