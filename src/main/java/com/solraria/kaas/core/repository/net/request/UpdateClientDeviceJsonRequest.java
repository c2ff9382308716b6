/*
 * Wraps the client device id for the client device update. The Builder stores the id, and build()
 * puts it into a new immutable request without checking for null.
 */
package com.solraria.kaas.core.repository.net.request;

/**
 * {"clientDeviceId":"…"}.
 */
public class UpdateClientDeviceJsonRequest {

    private final String clientDeviceId;

    private UpdateClientDeviceJsonRequest(String clientDeviceId) {
        this.clientDeviceId = clientDeviceId;
    }

    public static final class Builder {
        private final String clientDeviceId;

        public Builder(String clientDeviceId) {
            this.clientDeviceId = clientDeviceId;
        }

        public UpdateClientDeviceJsonRequest build() {
            return new UpdateClientDeviceJsonRequest(clientDeviceId);
        }
    }
}
