/*
 * Implements access to the ecu_command table on a RoomDatabase. Inserts and per-row deletes go
 * through adapters built once in the constructor, and a shared clear statement empties the table.
 * A read maps every row into a new list. Each write runs in its own transaction, so a failure
 * partway through a batch rolls the whole batch back. Every call blocks the calling thread and
 * first checks that it is not inside a suspending transaction.
 */
package com.solraria.kaas.core.repository.cache.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.solraria.kaas.core.repository.entity.EcuCommandEntity;

import java.util.ArrayList;
import java.util.List;

public final class EcuCommandDaoImpl implements EcuCommandDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<EcuCommandEntity> __insertionAdapterOfEcuCommand;

  private final EntityDeletionOrUpdateAdapter<EcuCommandEntity> __deletionAdapterOfEcuCommand;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllEcuCommands;

  public EcuCommandDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfEcuCommand = new EcuCommandInsertionAdapter(__db);
    this.__deletionAdapterOfEcuCommand = new EcuCommandDeletionAdapter(__db);
    this.__preparedStmtOfDeleteAllEcuCommands = new EcuCommandClearStatement(__db);
  }

  @Override
  public void insertEcuCommands(EcuCommandEntity... ecuCommands) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Each entity is bound and executed in turn, and a conflict on a unique key replaces the old
      // row instead of failing.
      __insertionAdapterOfEcuCommand.insert(ecuCommands);
      __db.setTransactionSuccessful();
    } finally {
      // When an exception skips setTransactionSuccessful, ending the transaction here rolls back
      // every row written so far.
      __db.endTransaction();
    }
  }

  @Override
  public void deleteEcuCommands(EcuCommandEntity... ecuCommands) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The affected-row count is discarded, so an entity that matches no row is not an error.
      __deletionAdapterOfEcuCommand.handleMultiple(ecuCommands);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllEcuCommands() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllEcuCommands.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // The statement is released only after the transaction ends, so the pooled statement is not
      // handed to another caller while it is still in use.
      __preparedStmtOfDeleteAllEcuCommands.release(_stmt);
    }
  }

  @Override
  public List<EcuCommandEntity> getAllEcuCommands() {
    final String _sql = "SELECT * FROM ecu_command";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // getColumnIndex gives -1 for a missing column, and the matching field is then left at its
      // default instead of throwing.
      final int _cursorIndexOfSharedDeviceId = _cursor.getColumnIndex("shared_device_id");
      final int _cursorIndexOfEncodedCommand = _cursor.getColumnIndex("encoded_command");
      final List<EcuCommandEntity> _result = new ArrayList<EcuCommandEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final EcuCommandEntity _item;
        _item = new EcuCommandEntity();
        if (_cursorIndexOfSharedDeviceId != -1) {
          final String _tmpSharedDeviceId;
          _tmpSharedDeviceId = _cursor.getString(_cursorIndexOfSharedDeviceId);
          _item.setSharedDeviceId(_tmpSharedDeviceId);
        }
        if (_cursorIndexOfEncodedCommand != -1) {
          final String _tmpEncodedCommand;
          _tmpEncodedCommand = _cursor.getString(_cursorIndexOfEncodedCommand);
          _item.setEncodedCommand(_tmpEncodedCommand);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // The pooled query is returned once the cursor is closed. An empty table yields an empty
      // list, never null.
      _statement.release();
    }
  }
}
