/*
 * Binds an ecu_command entity's device id and encoded command, in that order, to an INSERT OR
 * REPLACE, so a row that clashes on a unique key is replaced. Null fields are stored as SQL NULL.
 */
package com.solraria.kaas.core.repository.cache.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.solraria.kaas.core.repository.entity.EcuCommandEntity;

final class EcuCommandInsertionAdapter extends EntityInsertionAdapter<EcuCommandEntity> {
  EcuCommandInsertionAdapter(RoomDatabase __db) {
    super(__db);
  }

  @Override
  public String createQuery() {
    return "INSERT OR REPLACE INTO `ecu_command` (`shared_device_id`,`encoded_command`) VALUES (?,?)";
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
