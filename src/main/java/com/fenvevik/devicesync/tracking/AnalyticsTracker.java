/*
 * Records analytics events on the device and drives their upload cycle. The track methods check
 * the build switch and the tracking flag, wrap the data as JSON in AnalyticsEventRecord rows and
 * save them through SaveEventsTask. After a save that includes a BG_RECORD_INFO row, uploadEvents
 * stores a cutoff time, loads the rows older than it and hands them to AnalyticsSender. A
 * successful upload deletes the rows before that cutoff and then moves the cutoff to now. App-info
 * requests go out only once 24 hours have passed since the last fully successful batch.
 */
package com.fenvevik.devicesync.tracking;

import android.content.Context;
import android.os.Build;

import com.google.gson.Gson;
import com.fenvevik.devicesync.analytics.enums.AnalyticsEventLabel;
import com.fenvevik.devicesync.analytics.enums.AnalyticsTrackingFlag;
import com.fenvevik.devicesync.analytics.enums.GAEventLabel;
import com.fenvevik.devicesync.database.AnalyticsCallback;
import com.fenvevik.devicesync.database.AnalyticsEventRecord;
import com.fenvevik.devicesync.enumeration.BloodGlucoseTargetType;
import com.fenvevik.devicesync.network.SyncCallback;
import com.fenvevik.devicesync.tracking.model.ReadingData;
import com.fenvevik.devicesync.util.AnalyticsPrefs;
import com.fenvevik.devicesync.util.BuildInfo;
import com.fenvevik.devicesync.util.DateFormatUtil;
import com.fenvevik.devicesync.util.EnumLabels;
import com.fenvevik.devicesync.util.UniqueIdProvider;
import com.fenvevik.devicesync.license.LicenseChecker;
import com.fenvevik.devicesync.model.BloodGlucoseRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.threeten.bp.Instant;

public class AnalyticsTracker extends PreferenceStore {
    private static AnalyticsTracker instance;
    private Context context;
    /**
     * Reading being built by the current track method; each method replaces it before filling it,
     * so nothing carries over between calls.
     */
    private ReadingData readingData;

    /**
     * Passed to AnalyticsSender. onAnalyticsSent stamps UPLOAD_TIME for the 24-hour check, and
     * onEventsUploaded starts deleting the uploaded rows.
     */
    private SyncCallback uploadCallback = new SyncCallback() {
        @Override
        public void onAnalyticsSent() {
            AnalyticsPrefs.saveLong(context, "UPLOAD_TIME", Instant.now().toEpochMilli());
        }

        @Override
        public void onEventsUploaded() {
            // Deletes using the cutoff that uploadEvents used for the fetch rather than the
            // current time, so rows saved after that fetch began stay for the next upload.
            Instant time = Instant.ofEpochMilli(AnalyticsPrefs.loadLong(context, "EVENT_UPLOAD_TIME"));
            DeleteEventsTask task = new DeleteEventsTask(context, time, databaseCallback);
            task.execute();
        }
    };

    private AnalyticsCallback databaseCallback = new AnalyticsCallback() {
        @Override
        public void onCleared() {
            // After deletion the cutoff moves to now, ready for the next cycle.
            AnalyticsPrefs.saveLong(context, "EVENT_UPLOAD_TIME", Instant.now().toEpochMilli());
        }

        @Override
        public void onEventsSaved(List<AnalyticsEventRecord> eventRecords) {
            // An empty fetch sends nothing, so no sync event is posted either.
            if(eventRecords.size() > 0) {
                AnalyticsSender.getInstance(context).sendServerEvents(eventRecords, uploadCallback);
            }
        }

        // SaveEventsTask calls this after a successful save. An upload starts only if the saved
        // batch held a BG_RECORD_INFO row; other events wait in the database until such a batch
        // arrives or uploadEvents is called directly.
        @Override
        public void onEventsRemoved(List<AnalyticsEventRecord> records) {
            boolean isLastEvent = false;
            for(AnalyticsEventRecord record: records) {
                if(record.getLabel().equals(AnalyticsEventLabel.BG_RECORD_INFO.toString())) {
                    isLastEvent = true;
                }
            }
            if(isLastEvent && BuildInfo.isEnabled()) {
                uploadEvents();
                sendAppInfo();
            }
        }
    };

    private AnalyticsTracker(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Orders readings by their epoch-millisecond date, oldest first.
     */
    private static int compareByDate(BloodGlucoseRecord first, BloodGlucoseRecord second) {
        Instant firstDateTime = Instant.ofEpochMilli(first.getDate());
        Instant secondDateTime = Instant.ofEpochMilli(second.getDate());

        return firstDateTime.compareTo(secondDateTime);
    }

    public static AnalyticsTracker getInstance(Context context) {
        if (instance == null) {
            instance = new AnalyticsTracker(context);
        }
        return instance;
    }

    /**
     * Serialises the data with Gson, stamps the row with the current time and stores the label by
     * enum name, so AnalyticsSender can restore it with valueOf.
     */
    private AnalyticsEventRecord buildRecord(ReadingData data, AnalyticsEventLabel label) {
        AnalyticsEventRecord record = new AnalyticsEventRecord();
        record.setId(0);
        record.setGenerationTime(Instant.now());
        record.setLabel(label.toString());
        String eventData = new Gson().toJson(data);
        record.setEventData(eventData);
        return record;
    }

    /**
     * Saves on a background thread; success leads to onEventsRemoved with the same list.
     */
    private void saveEventRecords(ArrayList<AnalyticsEventRecord> eventRecords) {
        SaveEventsTask task = new SaveEventsTask(context, eventRecords, databaseCallback);
        task.execute();
    }

    /**
     * Logs a single new target value under the label matching the type named in the
     * BG_TARGET_RANGE preference. For example, a stored LOW and a range of 70 give one
     * TARGET_RANGE_LOW row with value 70. The preference must hold a BloodGlucoseTargetType name,
     * or valueOf throws.
     */
    public void trackTargetRange(int range) {
        if (BuildInfo.isEnabled()) {
            ArrayList<AnalyticsEventRecord> records = new ArrayList<AnalyticsEventRecord>();

            String targetRange = AnalyticsPrefs.loadString(context, "BG_TARGET_RANGE");

            AnalyticsEventLabel label = null;
            readingData = new ReadingData();
            readingData.setValue(range);

            switch (BloodGlucoseTargetType.valueOf(targetRange)) {
                case HIGH:
                    label = AnalyticsEventLabel.TARGET_RANGE_HIGH;
                    break;
                case LOW:
                    label = AnalyticsEventLabel.TARGET_RANGE_LOW;
                    break;
                case BEFORE_MEAL_HIGH:
                    label = AnalyticsEventLabel.BEFORE_MEAL_HIGH;
                    break;
                case BEFORE_MEAL_LOW:
                    label = AnalyticsEventLabel.BEFORE_MEAL_LOW;
                    break;
                case AFTER_MEAL_HIGH:
                    label = AnalyticsEventLabel.AFTER_MEAL_HIGH;
                    break;
                case AFTER_MEAL_LOW:
                    label = AnalyticsEventLabel.AFTER_MEAL_LOW;
                    break;
            }

            // These labels are saved only under HIGH_BANDWIDTH, HIGH_BANDWIDTH_BLOOD_GLUCOSE or
            // DEBUG.
            if (isAnalyticsEnabled(label)) {
                records.add(buildRecord(readingData, label));
                saveEventRecords(records);
            }
        }
    }

    /**
     * Requires the build switch, a valid license and a flag that allows the label. Values for
     * ERROR get a prefix, so "timeout" is stored as "Meter Communication Error: timeout".
     */
    public void trackEvent(AnalyticsEventLabel label, String value) {
        if (BuildInfo.isEnabled() && LicenseChecker.isLicensed(context) && isAnalyticsEnabled(label)) {
            ArrayList<AnalyticsEventRecord> records = new ArrayList<AnalyticsEventRecord>();

            readingData = new ReadingData();
            if (label.equals(AnalyticsEventLabel.ERROR)) {
                readingData.setValue("Meter Communication Error: " + value);
            } else {
                readingData.setValue(value);
            }

            records.add(buildRecord(readingData, label));
            saveEventRecords(records);
        }
    }

    /**
     * Puts every range into one ReadingData as separate limit fields, so a map of six entries
     * still yields one row; types missing from the map leave their fields unset.
     */
    public void trackTargetRanges(HashMap<BloodGlucoseTargetType, Integer> targetRanges, AnalyticsEventLabel label) {
        if (BuildInfo.isEnabled() && isAnalyticsEnabled(label)) {
            ArrayList<AnalyticsEventRecord> records = new ArrayList<AnalyticsEventRecord>();
            readingData = new ReadingData();

            for (Map.Entry<BloodGlucoseTargetType, Integer> item : targetRanges.entrySet()) {
                switch (item.getKey()) {
                    case HIGH:
                        readingData.setHighLimit(item.getValue());
                        break;
                    case LOW:
                        readingData.setLowLimit(item.getValue());
                        break;
                    case BEFORE_MEAL_HIGH:
                        readingData.setBeforeMealHigh(item.getValue());
                        break;
                    case BEFORE_MEAL_LOW:
                        readingData.setBeforeMealLow(item.getValue());
                        break;
                    case AFTER_MEAL_HIGH:
                        readingData.setAfterMealHigh(item.getValue());
                        break;
                    case AFTER_MEAL_LOW:
                        readingData.setAfterMealLow(item.getValue());
                        break;
                }
            }
            records.add(buildRecord(readingData, label));
            saveEventRecords(records);
        }
    }

    /**
     * Keeps only readings dated after LAST_BG_RECORD_DATE. For example, with the mark at 1000 and
     * readings dated 900, 1500 and 1200, sorting gives 900, 1200, 1500; then 1200 and 1500 become
     * rows and the mark ends at 1500.
     */
    public void trackBloodGlucoseRecords(List<BloodGlucoseRecord> bloodGlucoseRecords, AnalyticsEventLabel label) {
        ArrayList<AnalyticsEventRecord> records = new ArrayList<AnalyticsEventRecord>();
        if (BuildInfo.isEnabled()) {
            if (isAnalyticsEnabled(label)) {
                String uom = AnalyticsPrefs.loadString(context, "UNIT_OF_MEASURE");
                // Sorts the caller's list in place, so the stored mark only moves forward while
                // the loop runs.
                Collections.sort(bloodGlucoseRecords, (BloodGlucoseRecord first, BloodGlucoseRecord second) -> compareByDate(first, second));

                for (BloodGlucoseRecord item : bloodGlucoseRecords) {
                    // Reloads the mark on every pass, so each item is compared against the date
                    // saved for the item before it.
                    long lastRecordDate = AnalyticsPrefs.loadLong(context, "LAST_BG_RECORD_DATE");
                    if (item.getDate() > lastRecordDate) {
                        AnalyticsPrefs.saveLong(context, "LAST_BG_RECORD_DATE", item.getDate());
                        readingData = new ReadingData();
                        readingData.setBloodGlucoseValue(item.getValue());
                        readingData.setReadingTime(DateFormatUtil.formatUtc(item.getDate()));
                        readingData.setTestType(EnumLabels.testTypeLabel(item.getTestType()));
                        readingData.setMealTag(EnumLabels.mealTagLabel(item.getMealTag()));
                        readingData.setCommentType(EnumLabels.commentLabel(item.getComment()));
                        readingData.setBatteryLevel(item.getBatteryLevel());
                        readingData.setErrorRecord(EnumLabels.recordErrorLabel(item.getError()));
                        readingData.setEventTags(EnumLabels.eventTagLabels(item.getEventTags()));
                        // Falls back to mg/dL when no unit preference is stored.
                        readingData.setUnitOfMeasure(uom != null ? uom : "mg/dL");
                        records.add(buildRecord(readingData, label));
                    }
                }
            }
            // When there are new rows, the upload waits for the save callback. When there are
            // none, including when the flag rejects the label, the upload and the app info start
            // at once.
            if (records.size() > 0) {
                saveEventRecords(records);
            } else {
                uploadEvents();
                sendAppInfo();
            }
        }
    }

    /**
     * A null flag turns off every label check in PreferenceStore. A non-null flag must be an
     * AnalyticsTrackingFlag name, or valueOf throws before anything is saved.
     */
    public void setTrackingFlag(String flag) {
        if (flag != null) {
            AnalyticsPrefs.saveString(context, "ANALYTICS_TRACKING_FLAG", AnalyticsTrackingFlag.valueOf(flag).toString());
            AnalyticsPrefs.saveBoolean(context, "IS_ANALYTICS_FLAG_ENABLED", true);
        } else {
            AnalyticsPrefs.saveBoolean(context, "IS_ANALYTICS_FLAG_ENABLED", false);
        }
    }

    /**
     * Saves the cutoff before fetching, so the later delete step uses the same instant the fetch
     * did.
     */
    public void uploadEvents() {
        Instant time = Instant.now();
        AnalyticsPrefs.saveLong(context, "EVENT_UPLOAD_TIME", time.toEpochMilli());
        GetEventsTask task = new GetEventsTask(context, time, databaseCallback);
        task.execute();
    }

    /**
     * Sent only when 24 hours have passed since UPLOAD_TIME, which is stamped only after every
     * request in a batch succeeds. sendGaEvents then filters these seven pairs by the tracking
     * flag.
     */
    public void sendAppInfo() {
        if (hasDayPassed("UPLOAD_TIME") && LicenseChecker.isLicensed(context)) {
            String bundleId = context.getApplicationContext().getPackageName();
            String appName = context.getApplicationContext().getApplicationInfo().loadLabel(context.getPackageManager()).toString();

            HashMap<GAEventLabel, String> gaEvents = new HashMap<>();
            gaEvents.put(GAEventLabel.EVENT_DEVICE_MODEL, Build.MODEL);
            gaEvents.put(GAEventLabel.EVENT_BUNDLE_ID, bundleId);
            gaEvents.put(GAEventLabel.EVENT_OS_VERSION, Build.VERSION.RELEASE);
            gaEvents.put(GAEventLabel.EVENT_CLIENT_NAME, appName);
            gaEvents.put(GAEventLabel.EVENT_MCK_VERSION, "4.1.1");
            gaEvents.put(GAEventLabel.EVENT_DEVICE_OS, "Android");
            gaEvents.put(GAEventLabel.UUID, UniqueIdProvider.getUniqueId(context));

            AnalyticsSender.getInstance(context).sendGaEvents(gaEvents, uploadCallback);
        }
    }
}
