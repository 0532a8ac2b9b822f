/*
 * Room database implementation behind AppDatabase, with one table, history, keyed by gameid.
 * createOpenHelper builds an open helper whose delegate creates the schema. The delegate also
 * forwards create, open and destructive-migration events to registered callbacks. On open it
 * checks that the on-disk history table matches the expected columns. getDao lazily builds one
 * shared HistoryDaoImpl, clearAllTables empties history and compacts the file, and
 * createInvalidationTracker registers history so observers learn of writes to it.
 */
package com.game.fastfun.dao;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.history.HistoryDao;
import app.history.HistoryDaoImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * @noinspection all
 */
public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Cached DAO, made volatile so the unlocked null check in getDao sees a fully built instance
   * published by another thread.
   */
  public volatile HistoryDao _historyDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(final DatabaseConfiguration config) {
    // Delegate version 1 is the schema version. The two strings passed after the delegate are
    // identity hashes that Room compares with the value stored in room_master_table to detect a
    // schema change.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(final SupportSQLiteDatabase db) {
        // These columns must match onValidateSchema exactly. Only keywords may be null, and gameid
        // is the primary key, so a second row with the same gameid conflicts.
        db.execSQL("CREATE TABLE IF NOT EXISTS `history` (`gameid` TEXT NOT NULL, `name` TEXT NOT NULL, `type` INTEGER NOT NULL, `category` TEXT NOT NULL, `keywords` TEXT, `short_description` TEXT NOT NULL, `description` TEXT NOT NULL, `icon_url` TEXT NOT NULL, `front_url` TEXT NOT NULL, `url` TEXT NOT NULL, `players` INTEGER NOT NULL, `score` REAL NOT NULL, `banner_url` TEXT NOT NULL, `position` INTEGER NOT NULL, `adType` INTEGER NOT NULL, `source` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`gameid`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row id 42 stores the schema identity hash, which later opens read back to confirm the
        // schema is unchanged.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '52d0e719fd65957c9c0dcb325b48f4a5')");
      }

      @Override
      public void dropAllTables(final SupportSQLiteDatabase db) {
        // The table is dropped first, then each registered callback is told a destructive
        // migration happened.
        db.execSQL("DROP TABLE IF EXISTS `history`");
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(final SupportSQLiteDatabase db) {
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(final SupportSQLiteDatabase db) {
        // The database is stored and the invalidation tracker initialised before callbacks run, so
        // a callback that queries or observes finds a ready database.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(final SupportSQLiteDatabase db) {
      }

      @Override
      public void onPostMigrate(final SupportSQLiteDatabase db) {
        // Removes Room's FTS content sync triggers after a migration; the history table itself
        // uses none.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(final SupportSQLiteDatabase db) {
        // Column arguments are name, SQL type, not-null, primary key position (1 only for gameid,
        // 0 elsewhere), default value (none) and how the column was created.
        final HashMap<String, TableInfo.Column> _columnsHistory = new HashMap<String, TableInfo.Column>(17);
        _columnsHistory.put("gameid", new TableInfo.Column("gameid", "TEXT", true, 1, null, 1));
        _columnsHistory.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
        _columnsHistory.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, 1));
        _columnsHistory.put("category", new TableInfo.Column("category", "TEXT", true, 0, null, 1));
        _columnsHistory.put("keywords", new TableInfo.Column("keywords", "TEXT", false, 0, null, 1));
        _columnsHistory.put("short_description", new TableInfo.Column("short_description", "TEXT", true, 0, null, 1));
        _columnsHistory.put("description", new TableInfo.Column("description", "TEXT", true, 0, null, 1));
        _columnsHistory.put("icon_url", new TableInfo.Column("icon_url", "TEXT", true, 0, null, 1));
        _columnsHistory.put("front_url", new TableInfo.Column("front_url", "TEXT", true, 0, null, 1));
        _columnsHistory.put("url", new TableInfo.Column("url", "TEXT", true, 0, null, 1));
        _columnsHistory.put("players", new TableInfo.Column("players", "INTEGER", true, 0, null, 1));
        _columnsHistory.put("score", new TableInfo.Column("score", "REAL", true, 0, null, 1));
        _columnsHistory.put("banner_url", new TableInfo.Column("banner_url", "TEXT", true, 0, null, 1));
        _columnsHistory.put("position", new TableInfo.Column("position", "INTEGER", true, 0, null, 1));
        _columnsHistory.put("adType", new TableInfo.Column("adType", "INTEGER", true, 0, null, 1));
        _columnsHistory.put("source", new TableInfo.Column("source", "TEXT", true, 0, null, 1));
        _columnsHistory.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysHistory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesHistory = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoHistory = new TableInfo("history", _columnsHistory, _foreignKeysHistory, _indicesHistory);
        final TableInfo _existingHistory = TableInfo.read(db, "history");
        // Any difference in columns, types, nullability, keys or indices fails validation, and the
        // message lists expected against found so the mismatch can be diagnosed.
        if (!_infoHistory.equals(_existingHistory)) {
          return new RoomOpenHelper.ValidationResult(false, "history(com.game.fastfun.history.HistoryEntity).\n"
                  + " Expected:\n" + _infoHistory + "\n"
                  + " Found:\n" + _existingHistory);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "52d0e719fd65957c9c0dcb325b48f4a5", "5739128206015bf30da258ec0157b635");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
        .name(config.name)
        .callback(_openCallback)
        .build();
    // The factory from the configuration supplies the actual SQLite helper. config.name selects
    // the database file, or an in-memory database when it is null.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public List getAutoMigrations(final Map autoMigrationSpecs) {
    // Empty results here and in getRequiredAutoMigrationSpecs mean no schema change is migrated
    // automatically.
    return new ArrayList<>();
  }

  @Override
  public Set getRequiredAutoMigrationSpecs() {
    return new HashSet<>();
  }

  @Override
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Declares which converter classes HistoryDao needs, so Room can check they are supplied when
    // the database is built.
    _typeConvertersMap.put(HistoryDao.class, HistoryDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public HistoryDao getDao() {
    // Double-checked locking: the fast path skips the lock once the DAO is set, and the second
    // check under the lock stops two threads from creating two DAOs.
    if (_historyDao != null) {
      return _historyDao;
    } else {
      synchronized(this) {
        if(_historyDao == null) {
          _historyDao = new HistoryDaoImpl(this);
        }
        return _historyDao;
      }
    }
  }

  @Override
  public void clearAllTables() {
    // Throws if called on the main thread, since the delete and VACUUM below block on disk.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `history`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // A full WAL checkpoint writes the deleted pages back into the main file so that VACUUM can
      // shrink it.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped while the caller still holds an
      // outer one.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> viewTables = new HashMap<String, Set<String>>(0);
    // Only history is tracked; there are no views or FTS shadow tables to map.
    return new InvalidationTracker(this, shadowTablesMap, viewTables, "history");
  }
}
