/*
 * Receives the analytics event records that were saved or removed, and a signal when all records
 * were cleared.
 */
package com.fenvevik.devicesync.database;

import java.util.List;

public interface AnalyticsCallback {
    void onEventsSaved(List<AnalyticsEventRecord> savedRecords);
    void onEventsRemoved(List<AnalyticsEventRecord> removedRecords);
    void onCleared();
}
