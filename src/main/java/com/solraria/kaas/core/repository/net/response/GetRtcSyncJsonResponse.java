/*
 * Carries the ECU message from an RTC sync reply; nothing here writes the field, so it stays null
 * unless the JSON mapper fills it.
 */
package com.solraria.kaas.core.repository.net.response;

import com.solraria.kaas.core.repository.net.pojo.EcuMessageJson;

/**
 * {"ecuMessage":EM}.
 */
public class GetRtcSyncJsonResponse {

    private EcuMessageJson ecuMessage;

    public EcuMessageJson getEcuMessageJson() {
        return ecuMessage;
    }
}
