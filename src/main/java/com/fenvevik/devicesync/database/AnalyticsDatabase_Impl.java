package com.fenvevik.devicesync.database;

import c.r.g_2;

import java.util.HashMap;
import java.util.HashSet;

public final class AnalyticsDatabase_Impl extends AnalyticsDatabase {
  private volatile AnalyticsDao _analyticsDao;

  @Override
  protected c.s.a.c_2 e(c.r.a config) {
    final g_2 _openCallback = new g_2(config, new g_2.a(1) {
      @Override
      public void a(c.s.a.b _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `analytics_event_record` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `event_generation_time` INTEGER, `label` TEXT, `event_data` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"192a168bc08b5c858bbf14da00d95c17\")");
      }

      @Override
      public void b(c.s.a.b _db) {
        _db.execSQL("DROP TABLE IF EXISTS `analytics_event_record`");
      }

      @Override
      protected void c(c.s.a.b _db) {
        if (AnalyticsDatabase_Impl.this.g != null) {
          for (int _i = 0, _size = AnalyticsDatabase_Impl.this.g.size(); _i < _size; _i++) {
            ((c.r.e_2.b) AnalyticsDatabase_Impl.this.g.get(_i)).a(_db);
          }
        }
      }

      @Override
      public void d(c.s.a.b _db) {
        AnalyticsDatabase_Impl.this.a_4 = _db;
        AnalyticsDatabase_Impl.this.l(_db);
        if (AnalyticsDatabase_Impl.this.g != null) {
          for (int _i = 0, _size = AnalyticsDatabase_Impl.this.g.size(); _i < _size; _i++) {
            ((c.r.e_2.b) AnalyticsDatabase_Impl.this.g.get(_i)).b(_db);
          }
        }
      }

      @Override
      protected void e(c.s.a.b _db) {
        final HashMap<String, c.r.k.a.a_2> _columnsAnalyticsEventRecord = new HashMap<String, c.r.k.a.a_2>(4);
        _columnsAnalyticsEventRecord.put("id", new c.r.k.a.a_2("id", "INTEGER", true, 1));
        _columnsAnalyticsEventRecord.put("event_generation_time", new c.r.k.a.a_2("event_generation_time", "INTEGER", false, 0));
        _columnsAnalyticsEventRecord.put("label", new c.r.k.a.a_2("label", "TEXT", false, 0));
        _columnsAnalyticsEventRecord.put("event_data", new c.r.k.a.a_2("event_data", "TEXT", false, 0));
        final HashSet<c.r.k.a.b> _foreignKeysAnalyticsEventRecord = new HashSet<c.r.k.a.b>(0);
        final HashSet<c.r.k.a.d_2> _indicesAnalyticsEventRecord = new HashSet<c.r.k.a.d_2>(0);
        final c.r.k.a _infoAnalyticsEventRecord = new c.r.k.a("analytics_event_record", _columnsAnalyticsEventRecord, _foreignKeysAnalyticsEventRecord, _indicesAnalyticsEventRecord);
        final c.r.k.a _existingAnalyticsEventRecord = c.r.k.a.a(_db, "analytics_event_record");
        if (! _infoAnalyticsEventRecord.equals(_existingAnalyticsEventRecord)) {
          throw new IllegalStateException("Migration didn't properly handle analytics_event_record(com.fenvevik.devicesync.database.AnalyticsEventRecord).\n"
                  + " Expected:\n" + _infoAnalyticsEventRecord + "\n"
                  + " Found:\n" + _existingAnalyticsEventRecord);
        }
      }
    }, "192a168bc08b5c858bbf14da00d95c17", "aa413f9962309549087fa6b8afb02eb8");
    final c.s.a.c_2.b.a _sqliteConfigBuilder = c.s.a.c_2.b.a(config.b);
    _sqliteConfigBuilder.c(config.c);
    _sqliteConfigBuilder.b(_openCallback);
    final c.s.a.c_2.b _sqliteConfig = _sqliteConfigBuilder.a();
    final c.s.a.c_2 _helper = config.a.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected c.r.c_2 d() {
    return new c.r.c_2(this, "analytics_event_record");
  }

  @Override
  public AnalyticsDao analyticsDao() {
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
