/*
 * Room database that exposes a single accessor for the analytics event DAO.
 */
package com.fenvevik.devicesync.database;

public abstract class AnalyticsDatabase extends androidx.room.RoomDatabase {

    public abstract AnalyticsDao analyticsDao();
}
