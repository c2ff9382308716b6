/*
 * Carries the server's timestamp string as received; callers do any parsing.
 */
package com.solraria.kaas.core.repository.net.response;

/**
 * {"timestamp":"ISO-8601"}.
 */
public class ServerTimeJsonResponse {

    private String timestamp;

    public String getTimestamp() {
        return timestamp;
    }
}
