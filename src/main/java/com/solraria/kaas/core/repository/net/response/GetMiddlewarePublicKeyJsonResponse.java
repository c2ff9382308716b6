/*
 * Receives the middleware's public key as a single text field of the reply.
 */
package com.solraria.kaas.core.repository.net.response;

/**
 * {"publicKey":"b64 DER SPKI"}.
 */
public class GetMiddlewarePublicKeyJsonResponse {

    private String publicKey;
}
