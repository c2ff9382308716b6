/*
 * Holds the id of the key to revoke, stored unchecked; toString quotes it, printing id='null' for
 * a null id.
 */
package com.solraria.kaas.library.external;

/**
 * Names the virtual key to revoke.
 */
public class RevokeVirtualKeyRequest {
    private final String id;

    public RevokeVirtualKeyRequest(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return "RevokeVirtualKeyRequest{id='" + id + "'}";
    }
}
