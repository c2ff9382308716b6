/*
 * Binds all four ecu_message fields to an INSERT OR REPLACE. The id is always bound explicitly, so
 * an entity with id 0 is written with id 0. A second entity with the same id replaces the first
 * when id carries a unique or primary-key constraint.
 */
package com.solraria.kaas.core.repository.cache.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.solraria.kaas.core.repository.entity.EcuMessageEntity;

final class EcuMessageInsertionAdapter extends EntityInsertionAdapter<EcuMessageEntity> {
  EcuMessageInsertionAdapter(RoomDatabase __db) {
    super(__db);
  }

  @Override
  public String createQuery() {
    return "INSERT OR REPLACE INTO `ecu_message` (`id`,`shared_device_id`,`serial_number`,`encoded_message`) VALUES (?,?,?,?)";
  }

  @Override
  public void bind(SupportSQLiteStatement stmt, EcuMessageEntity value) {
    stmt.bindLong(1, value.getId());
    // Only the two string fields are checked for null, and a null one becomes SQL NULL. The long
    // id and serial number are bound as they stand.
    if (value.getSharedDeviceId() == null) {
      stmt.bindNull(2);
    } else {
      stmt.bindString(2, value.getSharedDeviceId());
    }
    stmt.bindLong(3, value.getSerialNumber());
    if (value.getEncodedMessage() == null) {
      stmt.bindNull(4);
    } else {
      stmt.bindString(4, value.getEncodedMessage());
    }
  }
}
