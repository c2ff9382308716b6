/*
 * Supplies the reusable SQL statement that removes every row of the ecu_command table in one call.
 */
package com.solraria.kaas.core.repository.cache.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

final class EcuCommandClearStatement extends SharedSQLiteStatement {
  EcuCommandClearStatement(RoomDatabase __db) {
    super(__db);
  }

  @Override
  public String createQuery() {
    return "DELETE FROM ecu_command";
  }
}
