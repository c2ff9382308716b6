package com.solraria.kaas.ble.internal.connection.rabbit.transfer;

import java.net.URI;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the BLE client library's request on a vehicle resource (GET, or POST with a body).
 */
public final class Request {
    private final URI uri;
    private final byte[] body;
    private final long timeoutMillis;

    private Request(Builder builder) {
        this.uri = builder.uri;
        this.body = builder.body;
        this.timeoutMillis = builder.timeoutMillis;
    }

    public String getResource() {
        return uri.toString();
    }

    /** The POST body, or null for a GET. */
    public byte[] getBody() {
        return body;
    }

    public long getTimeoutMillis() {
        return timeoutMillis;
    }

    public static final class Builder {
        private final URI uri;
        private byte[] body;
        private long timeoutMillis = 5000;

        public Builder(URI uri) {
            this.uri = uri;
        }

        public Builder get() {
            this.body = null;
            return this;
        }

        public Builder post(byte[] body) {
            this.body = body;
            return this;
        }

        public Builder timeout(long timeout, TimeUnit unit) {
            this.timeoutMillis = unit.toMillis(timeout);
            return this;
        }

        public Request build() {
            return new Request(this);
        }
    }
}
