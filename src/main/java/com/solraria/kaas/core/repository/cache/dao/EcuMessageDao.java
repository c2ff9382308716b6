package com.solraria.kaas.core.repository.cache.dao;

import com.solraria.kaas.core.repository.entity.EcuMessage;

import io.reactivex.Flowable;

import java.util.List;

/**
 * Storage for ecu_message. The write methods block the caller, and the read methods return live
 * streams.
 */
public interface EcuMessageDao {
    void insertEcuMessages(EcuMessage... ecuMessages);

    void deleteEcuMessages(EcuMessage... ecuMessages);

    void deleteAllEcuMessages();

    Flowable<List<EcuMessage>> getAllEcuMessages();

    /**
     * Emits the messages whose shared_device_id equals id, and emits again after any ecu_message
     * change.
     */
    Flowable<List<EcuMessage>> getEcuMessagesBySharedDeviceId(String id);
}
