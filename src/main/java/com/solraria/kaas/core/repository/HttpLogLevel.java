package com.solraria.kaas.core.repository;

/**
 * How much of each HTTP exchange the REST client logs.
 */
public enum HttpLogLevel {
    NONE,
    BASIC,
    HEADERS,
    BODY
}
