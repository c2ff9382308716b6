package com.solraria.kaas.library.exception;

/**
 * Thrown by a second KAAS#init.
 */
public class AlreadyInitializedException extends RuntimeException {

    public AlreadyInitializedException() {
        super("KaaS SDK is already initialized");
    }
}
