/*
 * Binds an ecu_command entity's two fields to a delete that removes only the row matching both. A
 * null field binds SQL NULL, and because `= NULL` is never true in SQL, such an entity deletes no
 * row.
 */
package com.solraria.kaas.core.repository.cache.dao;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.solraria.kaas.core.repository.entity.EcuCommandEntity;

final class EcuCommandDeletionAdapter extends EntityDeletionOrUpdateAdapter<EcuCommandEntity> {
  EcuCommandDeletionAdapter(RoomDatabase __db) {
    super(__db);
  }

  @Override
  public String createQuery() {
    return "DELETE FROM `ecu_command` WHERE `shared_device_id` = ? AND `encoded_command` = ?";
  }

  @Override
  public void bind(SupportSQLiteStatement stmt, EcuCommandEntity value) {
    if (value.getSharedDeviceId() == null) {
      stmt.bindNull(1);
    } else {
      stmt.bindString(1, value.getSharedDeviceId());
    }
    if (value.getEncodedCommand() == null) {
      stmt.bindNull(2);
    } else {
      stmt.bindString(2, value.getEncodedCommand());
    }
  }
}
