/*
 * Wraps the virtual key list of a reply; getVirtualKeys returns that list reference itself, which
 * stays null unless the JSON mapper fills the field.
 */
package com.solraria.kaas.core.repository.net.response;

import com.solraria.kaas.core.repository.net.pojo.VirtualKeyJson;

import java.util.List;

/**
 * {"virtualKeys":[VK…]}.
 */
public class GetVirtualKeysJsonResponse {

    private List<VirtualKeyJson> virtualKeys;

    public List<VirtualKeyJson> getVirtualKeys() {
        return virtualKeys;
    }
}
