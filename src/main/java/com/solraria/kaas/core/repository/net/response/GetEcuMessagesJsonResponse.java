/*
 * Receives the list of ECU messages. The list is null, not empty, when the reply omits
 * ecuMessages.
 */
package com.solraria.kaas.core.repository.net.response;

import com.solraria.kaas.core.repository.net.pojo.EcuMessageJson;

import java.util.List;

/**
 * {"ecuMessages":[EM…]}.
 */
public class GetEcuMessagesJsonResponse {

    private List<EcuMessageJson> ecuMessages;

    public List<EcuMessageJson> getEcuMessages() {
        return ecuMessages;
    }
}
