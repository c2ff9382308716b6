package com.solraria.kaas.core.repository.data.a;

import io.reactivex.Single;

import java.util.List;

public interface EcuCommandDataStore {
    /**
     * Send ECU Commands to server
     *
     * @param EcuCommands a collection of ECU commands
     * @return Single object with Boolean value, Boolean.TRUE stands for the sending operation success,
     * Boolean.FALSE stands for no commands in cache
     */
    Single<Boolean> sendCommands(List<com.solraria.kaas.core.EcuCommandPrivate> EcuCommands);

    /**
     * Empties the command cache, so commands still waiting to be sent are dropped.
     */
    void clearCommands();
}
