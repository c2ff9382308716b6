/*
 * Turns queued ECU command entities into the backend's batch command body. The Builder keeps the
 * entity list, and build() copies each entity's shared device id and encoded command into a nested
 * item, in list order.
 */
package com.solraria.kaas.core.repository.net.request;

import com.solraria.kaas.core.repository.entity.EcuCommandEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * {"ecuCommands":[{"sharedDeviceId":"…","encodedCommand":"b64"}]}.
 */
public class EcuCommandJsonRequest {

    private final List<EcuCommandJson> ecuCommands;

    private EcuCommandJsonRequest(List<EcuCommandJson> ecuCommands) {
        this.ecuCommands = ecuCommands;
    }

    static final class EcuCommandJson {
        private final String sharedDeviceId;
        private final String encodedCommand;

        EcuCommandJson(String sharedDeviceId, String encodedCommand) {
            this.sharedDeviceId = sharedDeviceId;
            this.encodedCommand = encodedCommand;
        }
    }

    public static final class Builder {
        private final List<EcuCommandEntity> ecuCommands;

        public Builder(List<EcuCommandEntity> ecuCommands) {
            this.ecuCommands = ecuCommands;
        }

        /**
         * The list is read only at build time, so changes made to it before build() show up in the
         * request. An empty list gives an empty ecuCommands array, and a null list throws
         * NullPointerException.
         */
        public EcuCommandJsonRequest build() {
            List<EcuCommandJson> json = new ArrayList<>();
            for (EcuCommandEntity ecuCommand : ecuCommands) {
                json.add(new EcuCommandJson(ecuCommand.getSharedDeviceId(), ecuCommand.getEncodedCommand()));
            }
            return new EcuCommandJsonRequest(json);
        }
    }
}
