/*
 * Declares a batch insert, a batch delete, a full wipe and a full read for ECU command entities.
 * The varargs accept any number of entities, including none.
 */
package com.solraria.kaas.core.repository.cache.dao;

import com.solraria.kaas.core.repository.entity.EcuCommandEntity;

import java.util.List;

/**
 * Storage for ecu_command. Every method blocks the caller.
 */
public interface EcuCommandDao {
    void insertEcuCommands(EcuCommandEntity... ecuCommands);

    void deleteEcuCommands(EcuCommandEntity... ecuCommands);

    void deleteAllEcuCommands();

    List<EcuCommandEntity> getAllEcuCommands();
}
