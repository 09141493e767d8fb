/*
 * Deletes stored analytics rows older than a given instant on a background thread, then reports
 * onCleared on the main thread. doInBackground always returns true, so onCleared follows whenever
 * the delete call returns without throwing.
 */
package com.fenvevik.devicesync.tracking;

import android.content.Context;
import android.os.AsyncTask;

import com.fenvevik.devicesync.database.AnalyticsCallback;
import com.fenvevik.devicesync.database.AnalyticsDatabaseManager;

import org.threeten.bp.Instant;

class DeleteEventsTask extends AsyncTask<Void, Void, Boolean> {
    private Instant before;
    private AnalyticsCallback callback;
    private Context context;

    DeleteEventsTask(Context context, Instant before, AnalyticsCallback callback) {
        this.context = context;
        this.before = before;
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        AnalyticsDatabaseManager.getInstance(context).deleteEventsBefore(before);
        return true;
    }

    @Override
    protected void onPostExecute(Boolean delete) {
        if(delete) {
            callback.onCleared();
        }
    }
}
