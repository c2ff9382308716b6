package com.solraria.kaas.core.repository.exception;

/**
 * The backend refused a request (4xx or 5xx) with an error code and message.
 */
public class ApiException extends RuntimeException {

    public ApiException(int code, String message) {
        super(code + ": " + message);
    }
}
