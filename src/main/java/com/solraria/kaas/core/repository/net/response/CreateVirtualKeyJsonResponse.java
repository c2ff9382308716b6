/*
 * Receives the reply to a create call. getVirtualKey returns null if the reply has no virtualKey
 * object.
 */
package com.solraria.kaas.core.repository.net.response;

import com.solraria.kaas.core.repository.net.pojo.VirtualKeyJson;

/**
 * {"virtualKey":VK}.
 */
public class CreateVirtualKeyJsonResponse {

    private VirtualKeyJson virtualKey;

    public VirtualKeyJson getVirtualKey() {
        return virtualKey;
    }
}
