package com.solraria.kaas.core.repository.exception;

/**
 * The backend did not accept the credentials (401 or 412). Not an {@link ApiException}: those
 * make the command sender drop queued commands as bad.
 */
public class ApiUnauthorizedException extends RuntimeException {

    public ApiUnauthorizedException(int code, String message) {
        super(code + ": " + message);
    }

    public ApiUnauthorizedException(String message) {
        super(message);
    }
}
