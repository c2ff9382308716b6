package com.solraria.kaas.library.external;

/**
 * Session request token to hand to the app's backend, which answers with a {@link SessionResponse}.
 */
public class SessionRequest {
    private final String token;

    public SessionRequest(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "SessionRequest{token='" + token + "'}";
    }
}
