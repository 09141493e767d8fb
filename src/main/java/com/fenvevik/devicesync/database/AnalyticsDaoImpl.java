/*
 * Implements the analytics DAO on the analytics_event_record table. Each write runs inside a
 * database transaction, and Instants cross the column boundary as epoch milliseconds through
 * DateConverters. The two delete statements are compiled once and shared: each call acquires one
 * and releases it in a finally block. insertCapped opens an outer transaction so that the count,
 * the delete and the insert performed by the base class all commit or roll back together.
 */
package com.fenvevik.devicesync.database;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public final class AnalyticsDaoImpl extends AnalyticsDao {
  /**
   * Every query and transaction in this class runs against this database; nested begin and end
   * calls join the outer transaction.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<AnalyticsEventRecord> __insertionAdapterOfAnalyticsEventRecord;

  private final SharedSQLiteStatement __deletionAdapterOfAnalyticsEventRecord;

  private final SharedSQLiteStatement __deletionAdapterOfAnalyticsEventRecord_1;

  public AnalyticsDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAnalyticsEventRecord = new EntityInsertionAdapter<AnalyticsEventRecord>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL so SQLite assigns a new id. A non-zero id that
        // already exists is replaced because of OR REPLACE.
        return "INSERT OR REPLACE INTO `analytics_event_record`(`id`,`event_generation_time`,`label`,`event_data`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AnalyticsEventRecord value) {
        // Binding indexes 1 to 4 follow the column order in the insert query.
        stmt.bindLong(1, value.getId());
        final Long _tmp;
        // A null generation time is stored as a NULL column.
        _tmp = DateConverters.toTimestamp(value.getGenerationTime());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, _tmp);
        }
        if (value.getLabel() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getLabel());
        }
        if (value.getEventData() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getEventData());
        }
      }
    };
    this.__deletionAdapterOfAnalyticsEventRecord = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The comparison is inclusive: a record generated exactly at the given time is also
        // deleted.
        return "DELETE FROM analytics_event_record WHERE event_generation_time <= ?";
      }
    };
    this.__deletionAdapterOfAnalyticsEventRecord_1 = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Ascending order puts the earliest generation times first, and in SQLite NULL times sort
        // before all others. So rows without a time are removed first.
        return "Delete from analytics_event_record WHERE id IN (SELECT id FROM analytics_event_record ORDER BY event_generation_time ASC LIMIT ?)";
      }
    };
  }

  @Override
  long[] insertAll(List<AnalyticsEventRecord> eventRecords) {
    // The whole list is inserted or, if an exception escapes, none of it is, because
    // endTransaction rolls back when the transaction was not marked successful.
    __db.beginTransaction();
    try {
      // Returns the row ids in the same order as the input list.
      final long[] _result = __insertionAdapterOfAnalyticsEventRecord.insertAndReturnIdsArray(eventRecords);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  void deleteBefore(org.threeten.bp.Instant before) {
    // The shared statement must be released even on failure so the next call can reuse it.
    final SupportSQLiteStatement _stmt = __deletionAdapterOfAnalyticsEventRecord.acquire();
    __db.beginTransaction();
    try {
      final Long _tmp;
      _tmp = DateConverters.toTimestamp(before);
      // A null instant binds NULL, and a comparison with NULL matches no row, so nothing is
      // deleted.
      if (_tmp == null) {
        _stmt.bindNull(1);
      } else {
        _stmt.bindLong(1, _tmp);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __deletionAdapterOfAnalyticsEventRecord.release(_stmt);
    }
  }

  @Override
  int count() {
    final String _sql = "SELECT COUNT(*) FROM analytics_event_record";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      // An empty cursor yields 0 rather than failing.
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  boolean insertCapped(final List<AnalyticsEventRecord> analyticsEventRecords) {
    // Wraps the base class logic in one transaction. If the insert fails, the oldest-record
    // deletions made just before it are rolled back as well.
    __db.beginTransaction();
    try {
      boolean _result = super.insertCapped(analyticsEventRecords);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  void deleteOldest(final int limit) {
    final SupportSQLiteStatement _stmt = __deletionAdapterOfAnalyticsEventRecord_1.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // The limit binds the subquery LIMIT, so at most that many rows are deleted.
      _stmt.bindLong(_argIndex, limit);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __deletionAdapterOfAnalyticsEventRecord_1.release(_stmt);
    }
  }

  @Override
  List<AnalyticsEventRecord> getEventsBefore(org.threeten.bp.Instant before) {
    final String _sql = "SELECT * FROM analytics_event_record WHERE event_generation_time <= ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final Long _tmp;
    _tmp = DateConverters.toTimestamp(before);
    if (_tmp == null) {
      // A null instant matches no rows, so the result is an empty list.
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are resolved once before the loop; a missing column throws here.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfGenerationTime = _cursor.getColumnIndexOrThrow("event_generation_time");
      final int _cursorIndexOfLabel = _cursor.getColumnIndexOrThrow("label");
      final int _cursorIndexOfEventData = _cursor.getColumnIndexOrThrow("event_data");
      // The list is sized to the row count so it never grows while filling.
      final List<AnalyticsEventRecord> _result = new ArrayList<AnalyticsEventRecord>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final AnalyticsEventRecord _item;
        _item = new AnalyticsEventRecord();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final Long _tmpGenerationTime;
        // A NULL time column becomes a null Instant instead of epoch 0.
        if (_cursor.isNull(_cursorIndexOfGenerationTime)) {
          _tmpGenerationTime = null;
        } else {
          _tmpGenerationTime = _cursor.getLong(_cursorIndexOfGenerationTime);
        }
        final org.threeten.bp.Instant _tmpGenerationTime_1;
        _tmpGenerationTime_1 = DateConverters.fromTimestamp(_tmpGenerationTime);
        _item.setGenerationTime(_tmpGenerationTime_1);
        final String _tmpLabel;
        _tmpLabel = _cursor.getString(_cursorIndexOfLabel);
        _item.setLabel(_tmpLabel);
        final String _tmpEventData;
        _tmpEventData = _cursor.getString(_cursorIndexOfEventData);
        _item.setEventData(_tmpEventData);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
