package com.solraria.kaas.library.internal.session;

/**
 * JSON body of a session response token ({@code "1$" + base64(JSON)}), as the backend issues it.
 */
public final class SessionResponseTokenJson {
    public ClearTextMessage clearTextMessage;
    public String backendPublicKey;

    public static final class ClearTextMessage {
        /** Backend host and path, without the scheme. */
        public String url;
        public String apiKey;
        public String secretKey;
    }
}
