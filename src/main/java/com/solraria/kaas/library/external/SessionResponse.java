package com.solraria.kaas.library.external;

/**
 * Session response token from the app's backend, given to KAAS#openSession.
 */
public class SessionResponse {
    private final String token;

    public SessionResponse(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
