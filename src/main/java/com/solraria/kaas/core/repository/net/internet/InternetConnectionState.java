package com.solraria.kaas.core.repository.net.internet;

/**
 * Whether the Internet (or the probed server) was last seen reachable.
 */
public enum InternetConnectionState {
    CONNECTED,
    NOT_CONNECTED,
    UNKNOWN
}
