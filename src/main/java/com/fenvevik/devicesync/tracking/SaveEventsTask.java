/*
 * Writes a batch of analytics rows on a background thread. When saveEvents reports true, it hands
 * the same list to onEventsRemoved on the main thread, where AnalyticsTracker decides whether to
 * start an upload. A false result ends the chain with no callback.
 */
package com.fenvevik.devicesync.tracking;

import android.content.Context;
import android.os.AsyncTask;

import com.fenvevik.devicesync.database.AnalyticsCallback;
import com.fenvevik.devicesync.database.AnalyticsDatabaseManager;
import com.fenvevik.devicesync.database.AnalyticsEventRecord;

import java.util.List;

class SaveEventsTask extends AsyncTask<Void, Void, Boolean> {
    private Context context;
    private List<AnalyticsEventRecord> records;
    private AnalyticsCallback callback;

    SaveEventsTask(Context context, List<AnalyticsEventRecord> records, AnalyticsCallback callback) {
        this.context = context;
        this.records = records;
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return AnalyticsDatabaseManager.getInstance(context).saveEvents(records);
    }

    @Override
    protected void onPostExecute(Boolean isSaved) {
        if(isSaved) {
            callback.onEventsRemoved(records);
        }
    }
}
