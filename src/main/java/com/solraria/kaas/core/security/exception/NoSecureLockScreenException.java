package com.solraria.kaas.core.security.exception;

/**
 * A key needing user authentication was asked for while the phone has no secure lock screen.
 */
public class NoSecureLockScreenException extends RuntimeException {

    public NoSecureLockScreenException(String message) {
        super(message);
    }
}
