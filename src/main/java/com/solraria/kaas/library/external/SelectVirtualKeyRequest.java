/*
 * Each constructor sets one field and forces the other to null, so a request names its key by
 * object or by id, never both; whichever getter returns non-null tells a reader which form was
 * used.
 */
package com.solraria.kaas.library.external;

/**
 * Names the virtual key to select, by the key itself or by its id.
 */
public class SelectVirtualKeyRequest {
    private final VirtualKey virtualKey;
    private final String virtualKeyId;

    public SelectVirtualKeyRequest(VirtualKey virtualKey) {
        this.virtualKey = virtualKey;
        this.virtualKeyId = null;
    }

    public SelectVirtualKeyRequest(String virtualKeyId) {
        this.virtualKey = null;
        this.virtualKeyId = virtualKeyId;
    }

    public VirtualKey getVirtualKey() {
        return virtualKey;
    }

    public String getVirtualKeyId() {
        return virtualKeyId;
    }

    @Override
    public String toString() {
        return "SelectVirtualKeyRequest{virtualKey=" + virtualKey + ", virtualKeyId='" + virtualKeyId + "'}";
    }
}
