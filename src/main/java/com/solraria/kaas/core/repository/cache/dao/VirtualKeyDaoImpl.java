/*
 * Maps VirtualKeyEntity objects to and from rows of the virtual_key table through Room. The batch
 * insert and delete, and the delete-all, each run in a transaction that commits only if
 * setTransactionSuccessful is reached, so a throw rolls the whole step back. Reads go through
 * readAll, which copies every cursor row into a new entity. findById runs it once on the caller's
 * thread. observeAll hands it to RxRoom, which runs it again whenever virtual_key changes. bind
 * and readAll must agree column by column on how each value is converted.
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

import com.solraria.kaas.core.repository.entity.ModuleType;
import com.solraria.kaas.core.repository.entity.VirtualKeyEntity;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Access to virtual_key. Dates are stored as epoch milliseconds, the module type by name.
 */
public final class VirtualKeyDaoImpl implements VirtualKeyDao {
  private final RoomDatabase __db;

  /**
   * INSERT OR REPLACE means a key whose id already has a row replaces that row instead of failing.
   */
  private final EntityInsertionAdapter<VirtualKeyEntity> __insertionAdapterOfVirtualKey;

  /**
   * Matches on id alone, so only getId of each passed entity matters. An id with no row deletes
   * nothing.
   */
  private final EntityDeletionOrUpdateAdapter<VirtualKeyEntity> __deletionAdapterOfVirtualKey;

  /**
   * One reused statement for the full wipe. Each acquire must be followed by a release so the next
   * call can use it again.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllVirtualKeys;

  public VirtualKeyDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfVirtualKey = new EntityInsertionAdapter<VirtualKeyEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `virtual_key` (`id`,`version`,`serial_number`,`validity_start_date`,`validity_end_date`,`shared_device_id`,`shared_device_module_type`,`shared_device_public_key`,`bluetooth_name`,`ecu_message_version`,`flag_client_device_public_key_online`,`client_device_actions_allowed`,`client_device_number_of_actions_allowed`,`signature_middleware`,`slot_id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VirtualKeyEntity value) {
        // Parameter indexes follow the column order in the query above. Adding or moving a column
        // means changing the query, this method and readAll together.
        bindString(stmt, 1, value.getId());
        stmt.bindLong(2, value.getVersion());
        stmt.bindLong(3, value.getSerialNumber());
        // A null date binds NULL. Otherwise getTime is stored; for example, a Date whose getTime
        // is 1500 is stored as 1500 and read back as new Date(1500).
        if (value.getValidFrom() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.getValidFrom().getTime());
        }
        if (value.getValidUntil() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getValidUntil().getTime());
        }
        bindString(stmt, 6, value.getSharedDeviceId());
        // Stores the enum constant's name. readAll turns it back with valueOf, so renaming a
        // constant makes rows that hold the old name fail to load.
        bindString(stmt, 7, value.getType() == null ? null : value.getType().name());
        bindString(stmt, 8, value.getSharedDevicePublicKey());
        bindString(stmt, 9, value.getBluetoothName());
        stmt.bindLong(10, value.getEcuMessageVersion());
        // Stored as 1 or 0; readAll treats any non-zero value as true.
        stmt.bindLong(11, value.isFlagClientDevicePublicKeyOnline() ? 1 : 0);
        bindString(stmt, 12, value.getRights());
        stmt.bindLong(13, value.getClientDeviceNumberOfActionsAllowed());
        bindString(stmt, 14, value.getSignatureMiddleware());
        if (value.getSlotId() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindLong(15, value.getSlotId());
        }
      }
    };
    this.__deletionAdapterOfVirtualKey = new EntityDeletionOrUpdateAdapter<VirtualKeyEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `virtual_key` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VirtualKeyEntity value) {
        bindString(stmt, 1, value.getId());
      }
    };
    this.__preparedStmtOfDeleteAllVirtualKeys = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM virtual_key";
      }
    };
  }

  /**
   * Sends a null string to bindNull, so nullable text columns get NULL. The id column is NOT NULL,
   * so an entity with a null id makes the insert fail.
   */
  private static void bindString(SupportSQLiteStatement stmt, int index, String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  @Override
  public void insertVirtualKeys(VirtualKeyEntity... virtualKeys) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Every entity shares one transaction. If any row fails, for example because of a null id,
      // none of the batch is kept.
      __insertionAdapterOfVirtualKey.insert(virtualKeys);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteVirtualKeys(VirtualKeyEntity... virtualKeys) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Runs the delete-by-id once per entity. The row count it returns is discarded.
      __deletionAdapterOfVirtualKey.handleMultiple(virtualKeys);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllVirtualKeys() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released in the finally block after it
    // ends, so it is returned even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllVirtualKeys.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllVirtualKeys.release(_stmt);
    }
  }

  @Override
  public Flowable<List<VirtualKeyEntity>> observeAll() {
    // One query object serves every run of the Callable, so it can't be released after the first
    // read. It is released only when the Callable is finalized.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM virtual_key", 0);
    // false means each read does not run inside a transaction. The table list makes the
    // invalidation tracker trigger a new read after any write to virtual_key.
    return RxRoom.createFlowable(__db, false, new String[]{"virtual_key"}, new Callable<List<VirtualKeyEntity>>() {
      @Override
      protected void finalize() {
        _statement.release();
      }

      @Override
      public List<VirtualKeyEntity> call() throws Exception {
        return readAll(_statement);
      }
    });
  }

  @Override
  public List<VirtualKeyEntity> findById(String id) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM virtual_key WHERE id = ?", 1);
    // A null id binds NULL. In SQL, id = NULL matches no row, so a null id yields an empty list.
    if (id == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, id);
    }
    __db.assertNotSuspendingTransaction();
    try {
      // id is the primary key, so the list holds at most one entity. An empty list means no row
      // has that id.
      return readAll(_statement);
    } finally {
      _statement.release();
    }
  }

  /**
   * The caller keeps ownership of the statement and releases it; only the cursor is closed here.
   */
  private List<VirtualKeyEntity> readAll(RoomSQLiteQuery _statement) {
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Presized to the row count; entities are added in cursor order.
      final List<VirtualKeyEntity> _result = new ArrayList<VirtualKeyEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final VirtualKeyEntity _item = new VirtualKeyEntity();
        // Column indexes are looked up by name for every row. A column missing from the result
        // throws IllegalArgumentException.
        _item.setId(_cursor.getString(_cursor.getColumnIndexOrThrow("id")));
        _item.setVersion(_cursor.getInt(_cursor.getColumnIndexOrThrow("version")));
        _item.setSerialNumber(_cursor.getLong(_cursor.getColumnIndexOrThrow("serial_number")));
        // Nullable numeric columns are checked with isNull first, so NULL comes back as null
        // instead of as a number.
        final int _start = _cursor.getColumnIndexOrThrow("validity_start_date");
        _item.setValidFrom(_cursor.isNull(_start) ? null : new Date(_cursor.getLong(_start)));
        final int _end = _cursor.getColumnIndexOrThrow("validity_end_date");
        _item.setValidUntil(_cursor.isNull(_end) ? null : new Date(_cursor.getLong(_end)));
        _item.setSharedDeviceId(_cursor.getString(_cursor.getColumnIndexOrThrow("shared_device_id")));
        final String _type = _cursor.getString(_cursor.getColumnIndexOrThrow("shared_device_module_type"));
        // valueOf throws IllegalArgumentException for a stored name that no ModuleType constant
        // has.
        _item.setType(_type == null ? null : ModuleType.valueOf(_type));
        _item.setSharedDevicePublicKey(_cursor.getString(_cursor.getColumnIndexOrThrow("shared_device_public_key")));
        _item.setBluetoothName(_cursor.getString(_cursor.getColumnIndexOrThrow("bluetooth_name")));
        _item.setEcuMessageVersion(_cursor.getInt(_cursor.getColumnIndexOrThrow("ecu_message_version")));
        _item.setFlagClientDevicePublicKeyOnline(_cursor.getInt(_cursor.getColumnIndexOrThrow("flag_client_device_public_key_online")) != 0);
        _item.setRights(_cursor.getString(_cursor.getColumnIndexOrThrow("client_device_actions_allowed")));
        _item.setClientDeviceNumberOfActionsAllowed(_cursor.getInt(_cursor.getColumnIndexOrThrow("client_device_number_of_actions_allowed")));
        _item.setSignatureMiddleware(_cursor.getString(_cursor.getColumnIndexOrThrow("signature_middleware")));
        final int _slot = _cursor.getColumnIndexOrThrow("slot_id");
        // A NULL slot_id stays a null Integer, distinct from slot 0.
        _item.setSlotId(_cursor.isNull(_slot) ? null : _cursor.getInt(_slot));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }
}
