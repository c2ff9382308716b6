package com.solraria.kaas.core.repository.net.request;

/**
 * Revocation of a virtual key; the id goes in the path, there is no body.
 */
public class RevokeVirtualKeyJsonRequest {

    private final String id;

    private RevokeVirtualKeyJsonRequest(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public static final class Builder {
        private final String id;

        public Builder(String id) {
            this.id = id;
        }

        public RevokeVirtualKeyJsonRequest build() {
            return new RevokeVirtualKeyJsonRequest(id);
        }
    }
}
