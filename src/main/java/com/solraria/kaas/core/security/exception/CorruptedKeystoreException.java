package com.solraria.kaas.core.security.exception;

/**
 * The vault key pairs are lost or cannot decrypt what they wrapped.
 */
public class CorruptedKeystoreException extends RuntimeException {

    public CorruptedKeystoreException(String message) {
        super(message);
    }

    public CorruptedKeystoreException(String message, Throwable cause) {
        super(message, cause);
    }
}
