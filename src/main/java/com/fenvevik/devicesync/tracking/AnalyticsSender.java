/*
 * Sends analytics over the network in two ways: one request per label/value pair to the collection
 * API, and one batched JSON upload of stored event rows to the app's own server. sendServerEvents
 * turns database rows into EventRecord objects, adds a sync-time event and posts the list.
 * sendGaEvents drops labels that the tracking flag does not allow, then posts the rest. Both paths
 * do nothing when no network is connected. They report success only through the SyncCallback, and
 * never call it on a failure or a non-successful response.
 */
package com.fenvevik.devicesync.tracking;

import android.content.Context;

import com.google.gson.Gson;
import com.fenvevik.devicesync.analytics.enums.AnalyticsEventAction;
import com.fenvevik.devicesync.analytics.enums.AnalyticsEventCategory;
import com.fenvevik.devicesync.analytics.enums.AnalyticsEventLabel;
import com.fenvevik.devicesync.analytics.enums.GAEventLabel;
import com.fenvevik.devicesync.database.AnalyticsEventRecord;
import com.fenvevik.devicesync.network.ApiClient;
import com.fenvevik.devicesync.network.SyncCallback;
import com.fenvevik.devicesync.tracking.model.EventRecord;
import com.fenvevik.devicesync.tracking.model.ReadingData;
import com.fenvevik.devicesync.util.AnalyticsMapper;
import com.fenvevik.devicesync.util.DateFormatUtil;
import com.fenvevik.devicesync.util.UniqueIdProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AnalyticsSender extends PreferenceStore {
    /**
     * Shared instance; it keeps the Context from the first getInstance call for its whole
     * lifetime.
     */
    private static AnalyticsSender instance;
    private Context context;
    /**
     * Running count of successful responses in the current per-pair batch, compared against the
     * batch size to fire onAnalyticsSent once.
     */
    private int sentCount = 0;

    private AnalyticsSender(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Creates the instance on the first call; later calls return it and ignore the Context they
     * pass.
     */
    public static AnalyticsSender getInstance(Context context) {
        if (instance == null) {
            instance = new AnalyticsSender(context);
        }
        return instance;
    }

    /**
     * Enqueues one asynchronous request per entry. onAnalyticsSent fires only when the count of
     * successful responses reaches params.size(), so one failed or non-2xx request means the
     * callback never fires for this batch. An empty map sends nothing and never calls back.
     */
    private void postGaEvents(HashMap<GAEventLabel, String> params, SyncCallback callback) {
        if (isNetworkAvailable()) {
            // Count successful sends for this batch only
            sentCount = 0;
            for (Map.Entry<GAEventLabel, String> item : params.entrySet()) {
                // Starts from a fresh map of the shared fields, so each request carries only its
                // own entry's value, label string, category and device id.
                Map<String, String> gaParams = new HashMap<>(buildGaParams());
                gaParams.put("el", item.getValue());
                gaParams.put("ea", item.getKey().getEventLabelString());
                gaParams.put("ec", AnalyticsMapper.toGaCategoryString(item.getKey()));
                gaParams.put("cid", UniqueIdProvider.getUniqueId(context));
                ApiClient.getAnalyticsApi().sendCollectedData(gaParams, "en").enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        if (response.isSuccessful()) {
                            sentCount++;
                            // For example, with three entries the third successful response raises
                            // sentCount to 3, which matches the size and triggers the callback.
                            if (sentCount == params.size()) {
                                callback.onAnalyticsSent();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        t.printStackTrace();
                    }
                });
            }
        }
    }

    /**
     * Posts the whole list as a single request, using the JSON and encrypted bundle-id headers
     * from PreferenceStore. A successful response lets the tracker's callback delete the uploaded
     * rows.
     */
    private void postServerEvents(List<EventRecord> eventRecords, SyncCallback callback) {
        if (isNetworkAvailable()) {
            ApiClient.getApi().sendAnalytics(getHeaders(), eventRecords)
                    .enqueue(new Callback<Void>() {
                        @Override
                        public void onResponse(Call<Void> call, Response<Void> response) {
                            if (response.isSuccessful()) {
                                callback.onEventsUploaded();
                            }
                        }

                        @Override
                        public void onFailure(Call<Void> call, Throwable t) {
                            t.printStackTrace();
                        }
                    });
        }
    }

    /**
     * Builds a SERVER_SYNC_TIME event whose timestamp and data value are both the current time.
     * Its action and category come from the label through AnalyticsMapper, the same way as for
     * stored events.
     */
    private EventRecord buildSyncEvent() {
        AnalyticsEventLabel label = AnalyticsEventLabel.SERVER_SYNC_TIME;
        AnalyticsEventAction syncAction = AnalyticsMapper.toAnalyticsAction(label);
        AnalyticsEventCategory category = AnalyticsMapper.toAnalyticsCategory(syncAction);

        ReadingData readingData = new ReadingData();
        readingData.setValue(DateFormatUtil.getCurrentTimestamp());

        EventRecord syncEvent = new EventRecord();
        syncEvent.setUuid(UniqueIdProvider.getUniqueId(context));
        syncEvent.setTimestamp(DateFormatUtil.getCurrentTimestamp());
        syncEvent.setAction(syncAction.getEventActionString());
        syncEvent.setCategory(category.getEventCategoryString());
        syncEvent.setLabel(label.getEventLabelString());
        syncEvent.setData(readingData);
        return syncEvent;
    }

    // Common Measurement Protocol fields for a single event hit
    private HashMap<String, String> buildGaParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("v", "1");
        params.put("t", "event");
        params.put("tid", "UA-XXXXXXXXX-X");
        // The JVM's http.agent system property, which on Android holds the platform's default HTTP
        // user agent.
        params.put("ua", System.getProperty("http.agent"));
        return params;
    }

    /**
     * Keeps only the entries that isGaEnabled allows. For example, under LOW_BANDWIDTH the device
     * OS, OS version and model entries are dropped, and while tracking is disabled the map ends up
     * empty, so nothing is sent.
     */
    void sendGaEvents(HashMap<GAEventLabel, String> params, SyncCallback callback) {
        HashMap<GAEventLabel, String> gaEvents = new HashMap<>();
        for (Map.Entry<GAEventLabel, String> item : params.entrySet()) {
            if (isGaEnabled(item.getKey())) {
                gaEvents.put(item.getKey(), item.getValue());
            }
        }
        postGaEvents(gaEvents, callback);
    }

    void sendServerEvents(List<AnalyticsEventRecord> records, SyncCallback callback) {
        ArrayList<EventRecord> eventRecords = new ArrayList<>();
        for (AnalyticsEventRecord record : records) {
            // The stored label string is turned back into a constant by name, so it must exactly
            // match an AnalyticsEventLabel name, or valueOf throws.
            AnalyticsEventLabel label = AnalyticsEventLabel.valueOf(record.getLabel());
            AnalyticsEventAction action = AnalyticsMapper.toAnalyticsAction(AnalyticsEventLabel.valueOf(record.getLabel()));
            AnalyticsEventCategory category = AnalyticsMapper.toAnalyticsCategory(action);

            // Parses back the JSON that AnalyticsTracker.buildRecord stored for this row.
            ReadingData readingData = new Gson().fromJson(record.getEventData(), ReadingData.class);

            // Gson reads an untyped JSON number as a Double, so a target value saved as 180 comes
            // back as 180.0; casting it back to int sends 180.
            if (action.equals(AnalyticsEventAction.TARGET_RANGE_UPDATED)) {
                if (readingData.getValue() instanceof Double) {
                    readingData.setValue(((Double) readingData.getValue()).intValue());
                }
            }

            EventRecord event = new EventRecord();
            event.setUuid(UniqueIdProvider.getUniqueId(context));
            // Uses the time the row was generated, formatted in local time, while the appended
            // sync event uses the current time.
            event.setTimestamp(DateFormatUtil.formatLocal(record.getGenerationTime()));
            event.setAction(action.getEventActionString());
            event.setCategory(category.getEventCategoryString());
            event.setLabel(label.getEventLabelString());
            event.setData(readingData);
            eventRecords.add(event);
        }
        // Appended last, so every upload also tells the server when this sync happened.
        eventRecords.add(buildSyncEvent());
        postServerEvents(eventRecords, callback);
    }
}
