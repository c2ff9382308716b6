/*
 * Declares the ecu_message operations: batch insert and delete, clearing the table, and reads
 * returned as flowables of whole lists, either all rows or one device's rows.
 */
package com.solraria.kaas.core.repository.cache.dao;

import com.solraria.kaas.core.repository.entity.EcuMessageEntity;

import io.reactivex.Flowable;

import java.util.List;

public interface EcuMessageDao {
    void insertEcuMessages(EcuMessageEntity... ecuMessages);

    void deleteEcuMessages(EcuMessageEntity... ecuMessages);

    void deleteAllEcuMessages();

    Flowable<List<EcuMessageEntity>> getAllEcuMessages();

    Flowable<List<EcuMessageEntity>> getEcuMessagesBySharedDeviceId(String id);
}
