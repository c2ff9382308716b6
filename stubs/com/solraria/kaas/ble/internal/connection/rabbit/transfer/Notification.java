package com.solraria.kaas.ble.internal.connection.rabbit.transfer;

/**
 * Stand-in for the BLE client library's subscription to device notifications whose resource
 * matches a regular expression.
 */
public final class Notification {
    private final String pattern;

    private Notification(String pattern) {
        this.pattern = pattern;
    }

    public boolean matches(String resource) {
        return resource.matches(pattern);
    }

    public static final class Builder {
        private final String pattern;

        public Builder(String pattern) {
            this.pattern = pattern;
        }

        public Notification build() {
            return new Notification(pattern);
        }
    }
}
