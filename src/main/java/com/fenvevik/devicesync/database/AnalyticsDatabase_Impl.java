/*
 * Builds the open helper for the analytics database at schema version 1 and defines how to create,
 * drop, validate and clear the event table. Room's master table stores an identity hash that is
 * checked against the hashes given to the helper when an existing file opens. The DAO is created
 * lazily once and shared, and invalidation tracking follows the event table.
 */
package com.fenvevik.devicesync.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

public final class AnalyticsDatabase_Impl extends AnalyticsDatabase {
  /**
   * volatile lets the unsynchronized first read in analyticsDao see a fully constructed DAO.
   */
  private volatile AnalyticsDao _analyticsDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // The 1 passed here is the schema version this helper expects.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // AUTOINCREMENT keeps SQLite from reusing the ids of deleted rows.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `analytics_event_record` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `event_generation_time` INTEGER, `label` TEXT, `event_data` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The stored hash must equal the first hash passed to the helper below, or opening an
        // existing file fails the identity check.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"192a168bc08b5c858bbf14da00d95c17\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the event table is dropped; the master table stays.
        _db.execSQL("DROP TABLE IF EXISTS `analytics_event_record`");
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (AnalyticsDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = AnalyticsDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            AnalyticsDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The open database is recorded and the invalidation tracker set up before user callbacks
        // run, so those callbacks see a ready database.
        AnalyticsDatabase_Impl.this.mDatabase = _db;
        AnalyticsDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (AnalyticsDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = AnalyticsDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            AnalyticsDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsAnalyticsEventRecord = new HashMap<String, TableInfo.Column>(4);
        // id is declared non-null and is the first (and only) primary key column.
        _columnsAnalyticsEventRecord.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsAnalyticsEventRecord.put("event_generation_time", new TableInfo.Column("event_generation_time", "INTEGER", false, 0));
        _columnsAnalyticsEventRecord.put("label", new TableInfo.Column("label", "TEXT", false, 0));
        _columnsAnalyticsEventRecord.put("event_data", new TableInfo.Column("event_data", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAnalyticsEventRecord = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAnalyticsEventRecord = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAnalyticsEventRecord = new TableInfo("analytics_event_record", _columnsAnalyticsEventRecord, _foreignKeysAnalyticsEventRecord, _indicesAnalyticsEventRecord);
        final TableInfo _existingAnalyticsEventRecord = TableInfo.read(_db, "analytics_event_record");
        // Any difference in column names, types, nullability or keys throws, so a changed schema
        // without a matching migration fails at open time.
        if (! _infoAnalyticsEventRecord.equals(_existingAnalyticsEventRecord)) {
          throw new IllegalStateException("Migration didn't properly handle analytics_event_record(com.fenvevik.devicesync.database.AnalyticsEventRecord).\n"
                  + " Expected:\n" + _infoAnalyticsEventRecord + "\n"
                  + " Found:\n" + _existingAnalyticsEventRecord);
        }
      }
    }, "192a168bc08b5c858bbf14da00d95c17", "aa413f9962309549087fa6b8afb02eb8");
    final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(config.context);
    _sqliteConfigBuilder.name(config.name);
    _sqliteConfigBuilder.callback(_openCallback);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = _sqliteConfigBuilder.build();
    // The factory given to the builder creates the helper; in AnalyticsDatabaseManager that is the
    // SQLCipher factory.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public void clearAllTables() {
    final SupportSQLiteDatabase _db = getOpenHelper().getWritableDatabase();
    try {
      beginTransaction();
      // Removes rows but keeps the table, and SQLite's AUTOINCREMENT counter is not reset by a
      // DELETE.
      _db.execSQL("DELETE FROM `analytics_event_record`");
      setTransactionSuccessful();
    } finally {
      endTransaction();
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    return new InvalidationTracker(this, "analytics_event_record");
  }

  @Override
  public AnalyticsDao analyticsDao() {
    // Double-checked creation: the fast path skips locking once the DAO exists.
    if (_analyticsDao != null) {
      return _analyticsDao;
    } else {
      synchronized(this) {
        if(_analyticsDao == null) {
          _analyticsDao = new AnalyticsDaoImpl(this);
        }
        return _analyticsDao;
      }
    }
  }
}
