/*
 * Binds an ecu_message entity's id to a delete that removes the row with that id. The entity's
 * other fields are ignored, so a stale copy still deletes the row.
 */
package com.solraria.kaas.core.repository.cache.dao;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.solraria.kaas.core.repository.entity.EcuMessageEntity;

final class EcuMessageDeletionAdapter extends EntityDeletionOrUpdateAdapter<EcuMessageEntity> {
  EcuMessageDeletionAdapter(RoomDatabase __db) {
    super(__db);
  }

  @Override
  public String createQuery() {
    return "DELETE FROM `ecu_message` WHERE `id` = ?";
  }

  @Override
  public void bind(SupportSQLiteStatement stmt, EcuMessageEntity value) {
    stmt.bindLong(1, value.getId());
  }
}
