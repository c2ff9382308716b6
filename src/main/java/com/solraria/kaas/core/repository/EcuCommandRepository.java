package com.solraria.kaas.core.repository;

import com.solraria.kaas.core.EcuCommandPrivate;

import io.reactivex.Single;

import java.util.List;

/**
 * ECU commands going from vehicles to the backend.
 */
public interface EcuCommandRepository {

    /**
     * Queues the commands and sends every queued command; sent ones leave the queue.
     */
    Single<Boolean> sendEcuCommands(List<EcuCommandPrivate> ecuCommands);

    /**
     * Drops the queued commands.
     */
    void evictAll();
}
