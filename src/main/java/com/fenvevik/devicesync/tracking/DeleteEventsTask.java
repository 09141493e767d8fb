package com.fenvevik.devicesync.tracking;

import android.content.Context;
import android.os.AsyncTask;

import com.fenvevik.devicesync.database.AnalyticsCallback;
import com.fenvevik.devicesync.database.AnalyticsDatabaseManager;

import m.d.a.e_2;

/**
 * Deletes events stored before the given time off the main thread. It always returns true, so
 * onCleared runs on the main thread whenever the delete does not throw.
 */
class DeleteEventsTask extends AsyncTask<Void, Void, Boolean> {
    private e_2 before;
    private AnalyticsCallback callback;
    private Context context;

    DeleteEventsTask(Context context, e_2 before, AnalyticsCallback callback) {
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
