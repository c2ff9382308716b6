package com.solraria.kaas.core.security.exception;

/**
 * The vault key needs a recent OS user authentication (lock screen) before it can be used.
 */
public class UserNotAuthenticatedException extends RuntimeException {

    public UserNotAuthenticatedException(String message, Throwable cause) {
        super(message, cause);
    }
}
