/*
 * Implements access to the ecu_message table on a RoomDatabase. Writes run synchronously, each in
 * one transaction, through adapters and a clear statement built once in the constructor. Reads
 * return RxJava flowables from RxRoom. The query is acquired and bound once, and the callable
 * re-runs it to emit a fresh list each time the ecu_message table is invalidated, for example
 * after the writes here commit. The pooled query therefore lives as long as the callable, not just
 * one call.
 */
package com.solraria.kaas.core.repository.cache.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.solraria.kaas.core.repository.entity.EcuMessageEntity;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class EcuMessageDaoImpl implements EcuMessageDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<EcuMessageEntity> __insertionAdapterOfEcuMessage;

  private final EntityDeletionOrUpdateAdapter<EcuMessageEntity> __deletionAdapterOfEcuMessage;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllEcuMessages;

  public EcuMessageDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfEcuMessage = new EcuMessageInsertionAdapter(__db);
    this.__deletionAdapterOfEcuMessage = new EcuMessageDeletionAdapter(__db);
    this.__preparedStmtOfDeleteAllEcuMessages = new EcuMessageClearStatement(__db);
  }

  @Override
  public void insertEcuMessages(EcuMessageEntity... ecuMessages) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Each entity is inserted, or replaces the existing row when it conflicts on a unique key.
      // Any exception rolls back the whole batch.
      __insertionAdapterOfEcuMessage.insert(ecuMessages);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteEcuMessages(EcuMessageEntity... ecuMessages) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Entities are matched by id alone. An id with no row is skipped silently, since the
      // returned count is ignored.
      __deletionAdapterOfEcuMessage.handleMultiple(ecuMessages);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllEcuMessages() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllEcuMessages.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // The statement is released after the transaction ends, so no other caller can acquire it
      // mid-delete.
      __preparedStmtOfDeleteAllEcuMessages.release(_stmt);
    }
  }

  @Override
  public Flowable<List<EcuMessageEntity>> getAllEcuMessages() {
    final String _sql = "SELECT * FROM ecu_message";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The table-name array tells RxRoom which invalidations trigger a re-query, and false runs
    // each query outside a transaction.
    return RxRoom.createFlowable(__db, false, new String[]{"ecu_message"}, new Callable<List<EcuMessageEntity>>() {
      // The pooled query is given back once the flowable's callable is collected.
      @Override
      protected void finalize() {
        _statement.release();
      }

      @Override
      public List<EcuMessageEntity> call() throws Exception {
        // The same _statement serves every re-run, so call() closes only its cursor and must not
        // release the query.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are looked up by name, so the mapping does not depend on the column order of
          // SELECT *. A -1 for an absent column leaves that field at its default.
          final int _cursorIndexOfId = _cursor.getColumnIndex("id");
          final int _cursorIndexOfSharedDeviceId = _cursor.getColumnIndex("shared_device_id");
          final int _cursorIndexOfSerialNumber = _cursor.getColumnIndex("serial_number");
          final int _cursorIndexOfEncodedMessage = _cursor.getColumnIndex("encoded_message");
          // The list is sized by the row count up front. Zero rows give an empty list, which is
          // still emitted.
          final List<EcuMessageEntity> _result = new ArrayList<EcuMessageEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final EcuMessageEntity _item;
            _item = new EcuMessageEntity();
            if (_cursorIndexOfId != -1) {
              final long _tmpId;
              _tmpId = _cursor.getLong(_cursorIndexOfId);
              _item.setId(_tmpId);
            }
            if (_cursorIndexOfSharedDeviceId != -1) {
              final String _tmpSharedDeviceId;
              _tmpSharedDeviceId = _cursor.getString(_cursorIndexOfSharedDeviceId);
              _item.setSharedDeviceId(_tmpSharedDeviceId);
            }
            if (_cursorIndexOfSerialNumber != -1) {
              final long _tmpSerialNumber;
              _tmpSerialNumber = _cursor.getLong(_cursorIndexOfSerialNumber);
              _item.setSerialNumber(_tmpSerialNumber);
            }
            if (_cursorIndexOfEncodedMessage != -1) {
              final String _tmpEncodedMessage;
              _tmpEncodedMessage = _cursor.getString(_cursorIndexOfEncodedMessage);
              _item.setEncodedMessage(_tmpEncodedMessage);
            }
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
    });
  }

  @Override
  public Flowable<List<EcuMessageEntity>> getEcuMessagesBySharedDeviceId(String id) {
    final String _sql = "SELECT * FROM ecu_message WHERE shared_device_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id binds NULL, and because `= NULL` never holds in SQL, the flowable then emits only
    // empty lists.
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    // The argument is bound once above, so every re-query on invalidation filters by the same
    // device id.
    return RxRoom.createFlowable(__db, false, new String[]{"ecu_message"}, new Callable<List<EcuMessageEntity>>() {
      // The pooled query is given back once the flowable's callable is collected.
      @Override
      protected void finalize() {
        _statement.release();
      }

      @Override
      public List<EcuMessageEntity> call() throws Exception {
        // The statement is shared across re-runs, so only the cursor is closed in this callable.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndex("id");
          final int _cursorIndexOfSharedDeviceId = _cursor.getColumnIndex("shared_device_id");
          final int _cursorIndexOfSerialNumber = _cursor.getColumnIndex("serial_number");
          final int _cursorIndexOfEncodedMessage = _cursor.getColumnIndex("encoded_message");
          // Only rows whose shared_device_id equals the bound id reach this loop. No match gives
          // an empty list rather than an error.
          final List<EcuMessageEntity> _result = new ArrayList<EcuMessageEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final EcuMessageEntity _item;
            _item = new EcuMessageEntity();
            if (_cursorIndexOfId != -1) {
              final long _tmpId;
              _tmpId = _cursor.getLong(_cursorIndexOfId);
              _item.setId(_tmpId);
            }
            if (_cursorIndexOfSharedDeviceId != -1) {
              final String _tmpSharedDeviceId;
              _tmpSharedDeviceId = _cursor.getString(_cursorIndexOfSharedDeviceId);
              _item.setSharedDeviceId(_tmpSharedDeviceId);
            }
            if (_cursorIndexOfSerialNumber != -1) {
              final long _tmpSerialNumber;
              _tmpSerialNumber = _cursor.getLong(_cursorIndexOfSerialNumber);
              _item.setSerialNumber(_tmpSerialNumber);
            }
            if (_cursorIndexOfEncodedMessage != -1) {
              final String _tmpEncodedMessage;
              _tmpEncodedMessage = _cursor.getString(_cursorIndexOfEncodedMessage);
              _item.setEncodedMessage(_tmpEncodedMessage);
            }
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
    });
  }
}
