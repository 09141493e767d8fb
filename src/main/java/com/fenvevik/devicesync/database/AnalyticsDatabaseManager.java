/*
 * Keeps one process-wide manager that opens an encrypted Room database through SQLCipher and
 * forwards event reads, capped saves and time-based deletions to its DAO. The key comes from
 * EncryptionUtil and is converted to SQLCipher's byte form before the database is built.
 */
package com.fenvevik.devicesync.database;

import android.content.Context;

import com.fenvevik.devicesync.util.EncryptionUtil;

import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SupportFactory;

public class AnalyticsDatabaseManager {

    private AnalyticsDatabase database;
    private static AnalyticsDatabaseManager instance;

    private AnalyticsDatabaseManager(Context context) {
        // using SQLCipher for database encryption
        char[] passphrase = EncryptionUtil.getOrCreateKey(context).toCharArray();
        // SQLCipher's SupportFactory takes the passphrase as bytes, so the characters are
        // converted first.
        byte[] bytes = SQLiteDatabase.getBytes(passphrase);
        SupportFactory factory = new SupportFactory(bytes);
        androidx.room.RoomDatabase.Builder<AnalyticsDatabase> builder = androidx.room.Room.databaseBuilder(context, AnalyticsDatabase.class, "BgRecordDatabase");
        // Routing file opens through this factory is what applies the encryption key to the
        // database file.
        builder.openHelperFactory(factory);
        database = builder.build();
    }

    public static AnalyticsDatabaseManager getInstance(Context context) {
        // Only the context from the first call builds the database; later calls return the same
        // instance whatever context they pass.
        if (instance == null) {
            instance = new AnalyticsDatabaseManager(context);
        }
        return instance;
    }

    public List<AnalyticsEventRecord> getEventsBefore(org.threeten.bp.Instant before) {
        List<AnalyticsEventRecord> eventRecords = database.analyticsDao().getEventsBefore(before);
        return eventRecords;
    }

    public boolean saveEvents(List<AnalyticsEventRecord> eventRecordList) {
        // Returns false when no row was inserted, which includes an empty list.
        return database.analyticsDao().insertCapped(eventRecordList);
    }

    public void deleteEventsBefore(org.threeten.bp.Instant before) {
        // Deletes records generated at or before the given instant.
        database.analyticsDao().deleteBefore(before);
    }
}
