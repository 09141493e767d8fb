/*
 * Declares storage operations for analytics event records and builds a capped insert on top of
 * them. The insert counts what is stored, deletes the oldest surplus, then inserts, in that order.
 */
package com.fenvevik.devicesync.database;

import java.util.List;

abstract class AnalyticsDao {
    private static final int MAX_EVENT_COUNT = 500;

    abstract List<AnalyticsEventRecord> getEventsBefore(org.threeten.bp.Instant before);

    abstract long[] insertAll(List<AnalyticsEventRecord> eventRecords);

    abstract void deleteBefore(org.threeten.bp.Instant before);

    abstract int count();

    /**
     * Inserts the records, first removing the oldest ones so that at most 500 remain.
     */
    boolean insertCapped(List<AnalyticsEventRecord> analyticsEventRecords) {
        int newRecordCount = analyticsEventRecords.size();
        int existingRecordCount = count();

        // Example: 480 stored plus 30 new gives 10 to remove. 100 stored plus 30 new gives -370,
        // so nothing is deleted.
        int recordsToRemove = newRecordCount + existingRecordCount - MAX_EVENT_COUNT;
        if (recordsToRemove > 0) {
            deleteOldest(recordsToRemove);
        }

        // Success means at least one row id came back, so an empty list yields false.
        return insertAll(analyticsEventRecords).length > 0;
    }

    abstract void deleteOldest(int limit);
}
