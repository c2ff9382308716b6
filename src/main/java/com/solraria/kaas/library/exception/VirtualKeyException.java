package com.solraria.kaas.library.exception;

/**
 * The requested or selected virtual key is missing or not consistent.
 */
public class VirtualKeyException extends RuntimeException {

    public VirtualKeyException(String message) {
        super(message);
    }
}
