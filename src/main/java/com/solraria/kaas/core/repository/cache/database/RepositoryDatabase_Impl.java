/*
 * Supplies the concrete database: an open helper that creates or drops all three tables at schema
 * version 3, a change tracker for those tables, and DAOs that are built lazily. Room calls
 * createOpenHelper and createInvalidationTracker while building the database. onOpen then stores
 * the opened handle and starts the tracker, which is what lets VirtualKeyDaoImpl.observeAll emit
 * again after writes. The three table names must match exactly in createAllTables, dropAllTables,
 * the tracker and clearAllTables.
 */
package com.solraria.kaas.core.repository.cache.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.solraria.kaas.core.repository.cache.dao.EcuCommandDao;
import com.solraria.kaas.core.repository.cache.dao.EcuCommandDaoImpl;
import com.solraria.kaas.core.repository.cache.dao.EcuMessageDao;
import com.solraria.kaas.core.repository.cache.dao.EcuMessageDaoImpl;
import com.solraria.kaas.core.repository.cache.dao.VirtualKeyDao;
import com.solraria.kaas.core.repository.cache.dao.VirtualKeyDaoImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Written by hand in the form Room's compiler generates (no annotation processor runs here);
 * Room.databaseBuilder finds it by name.
 */
public final class RepositoryDatabase_Impl extends RepositoryDatabase {
  /**
   * volatile, so the first check in each getter, made without the lock, only sees a DAO once it is
   * fully constructed.
   */
  private volatile EcuCommandDao _ecuCommandDao;

  private volatile EcuMessageDao _ecuMessageDao;

  private volatile VirtualKeyDao _virtualKeyDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Version 3 must equal the end version of the last migration in RepositoryDatabase. A file at
    // a lower version is upgraded through those migrations.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Runs only for a new file and creates every table at the current version directly,
        // without going through the migrations.
        _db.execSQL(CREATE_ECU_COMMAND);
        _db.execSQL(CREATE_ECU_MESSAGE);
        _db.execSQL(CREATE_VIRTUAL_KEY);
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Used when Room rebuilds the file instead of migrating it; createAllTables then recreates
        // the tables.
        _db.execSQL("DROP TABLE IF EXISTS `ecu_command`");
        _db.execSQL("DROP TABLE IF EXISTS `ecu_message`");
        _db.execSQL("DROP TABLE IF EXISTS `virtual_key`");
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Must run before any DAO query: it stores the handle the DAOs use and starts the
        // invalidation tracker.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Reports the schema as valid without comparing any columns. A table that differs from
        // what VirtualKeyDaoImpl reads is only noticed when a query runs, for example when
        // getColumnIndexOrThrow throws.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "kaas-repository-3", "kaas-repository-3");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // Uses whichever SQLite open helper factory the builder configured, under the configured file
    // name.
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because the schema has no shadow tables and no views.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "ecu_command", "ecu_message", "virtual_key");
  }

  @Override
  public void clearAllTables() {
    // false means no foreign key checks need deferring. The rows of all three tables are deleted,
    // but the tables themselves remain.
    performClear(false, "ecu_command", "ecu_message", "virtual_key");
  }

  /**
   * No type converters are declared, because dates and the module type are converted inside
   * VirtualKeyDaoImpl.
   */
  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    return new HashMap<Class<?>, List<Class<?>>>();
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    return new HashSet<Class<? extends AutoMigrationSpec>>();
  }

  @Override
  public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // No auto-migrations are declared, so upgrades rely only on the Migration objects in
    // RepositoryDatabase.
    return new ArrayList<Migration>();
  }

  @Override
  public EcuCommandDao ecuCommandDao() {
    // Double-checked locking. Later calls skip the lock, and the second check inside the lock
    // stops two threads from each building a DAO, so each database keeps a single instance of each
    // DAO.
    if (_ecuCommandDao != null) {
      return _ecuCommandDao;
    }
    synchronized (this) {
      if (_ecuCommandDao == null) {
        _ecuCommandDao = new EcuCommandDaoImpl(this);
      }
      return _ecuCommandDao;
    }
  }

  @Override
  public EcuMessageDao ecuMessageDao() {
    if (_ecuMessageDao != null) {
      return _ecuMessageDao;
    }
    synchronized (this) {
      if (_ecuMessageDao == null) {
        _ecuMessageDao = new EcuMessageDaoImpl(this);
      }
      return _ecuMessageDao;
    }
  }

  @Override
  public VirtualKeyDao virtualKeyDao() {
    if (_virtualKeyDao != null) {
      return _virtualKeyDao;
    }
    synchronized (this) {
      if (_virtualKeyDao == null) {
        _virtualKeyDao = new VirtualKeyDaoImpl(this);
      }
      return _virtualKeyDao;
    }
  }
}
