/*
 * Loads stored analytics rows older than the given cutoff on a background thread and passes the
 * list to onEventsSaved on the main thread. There AnalyticsTracker forwards a non-empty list to
 * AnalyticsSender for upload.
 */
package com.fenvevik.devicesync.tracking;

import android.content.Context;
import android.os.AsyncTask;

import com.fenvevik.devicesync.database.AnalyticsCallback;
import com.fenvevik.devicesync.database.AnalyticsDatabaseManager;
import com.fenvevik.devicesync.database.AnalyticsEventRecord;

import java.util.List;

import org.threeten.bp.Instant;

class GetEventsTask extends AsyncTask<Void, Void, List<AnalyticsEventRecord>> {
    private Instant before;
    private AnalyticsCallback callback;
    private Context context;

    GetEventsTask(Context context, Instant before, AnalyticsCallback callback) {
        this.context = context;
        this.before = before;
        this.callback = callback;
    }

    @Override
    protected List<AnalyticsEventRecord> doInBackground(Void... params) {
        return AnalyticsDatabaseManager.getInstance(context).getEventsBefore(before);
    }

    @Override
    protected void onPostExecute(List<AnalyticsEventRecord> records) {
        // Passes on whatever the database returned; the tracker's callback checks the size, so an
        // empty list ends the upload cycle.
        callback.onEventsSaved(records);
    }
}
