package com.fenvevik.devicesync.model;

import android.content.Context;

import com.fenvevik.devicesync.tracking.AnalyticsTracker;
import com.fenvevik.devicesync.analytics.enums.AnalyticsEventLabel;
import com.fenvevik.devicesync.enumeration.OneTouchError;
import com.fenvevik.devicesync.enumeration.UnitOfMeasure;
import com.fenvevik.devicesync.util.AnalyticsPrefs;
import com.fenvevik.devicesync.util.EnumLabels;

/**
 * <p>
 * A wrapper for the {@link CompletionListener} that notifies it of success, failure or partial failure
 * and tracks analytics for failures and results.
 *
 */
public final class CompletionNotifier {

    private final CompletionListener listener;
    /**
     * Used for every AnalyticsTracker and AnalyticsPrefs call made on behalf of this listener.
     */
    private Context context;

    CompletionNotifier(CompletionListener listener, Context context) {
        this.listener = listener;
        this.context = context;
    }

    /**
     * Only known response types are tracked. Any other object is passed to the listener without
     * analytics.
     */
    private void trackResponse(Object response) {
        if (response instanceof BloodGlucoseRecordResponse) {
            AnalyticsTracker.getInstance(context)
                    .trackBloodGlucoseRecords(((BloodGlucoseRecordResponse) response).getBloodGlucoseRecords(), AnalyticsEventLabel.BG_RECORD_INFO);
        } else if (response instanceof OneTouchDeviceInfo) {
            OneTouchDeviceInfo info = (OneTouchDeviceInfo) response;
            AnalyticsTracker.getInstance(context).trackTargetRanges(info.getBloodGlucoseTargets(), AnalyticsEventLabel.TARGET_RANGES);
            AnalyticsTracker.getInstance(context).trackEvent(AnalyticsEventLabel.FIRMWARE_VERSION, info.getSoftwareVersion());
            // Any unit other than MMOLL, including null, is saved as "mg/dL".
            String uom = info.getUnitOfMeasure() == UnitOfMeasure.MMOLL ? "mmol/L" : "mg/dL";
            AnalyticsPrefs.saveString(context, "UNIT_OF_MEASURE", uom);
        }else if (response instanceof Integer){
            AnalyticsTracker.getInstance(context).trackTargetRange((Integer) response);
        }
    }

    /**
     * <p>
     * Tracks the failure in analytics and then calls {@link CompletionListener#onFailure(OneTouchError)}.
     *
     * @param error the error that will be tracked and passed to the listener.
     */
    public void notifyFailure(OneTouchError error) {
        // The failure is tracked before the listener runs, so the analytics event is recorded even
        // if the listener throws.
        AnalyticsTracker.getInstance(context).trackEvent(AnalyticsEventLabel.ERROR, EnumLabels.oneTouchErrorLabel(error));

        listener.onFailure(error);
    }

    /**
     * <p>
     * Calls {@link CompletionListener#onFailButRetrievedSomeRecords(OneTouchError, OneTouchDevice, Object)}.
     *
     * @param error  the error that will be passed to the listener.
     * @param result the self managed data that will be passed to the listener.
     */
    public void notifyPartialFailure(OneTouchError error, OneTouchDevice device, Object result) {
        // Partial failures are passed straight on with no analytics tracking.
        listener.onFailButRetrievedSomeRecords(error, device, result);
    }

    /**
     * <p>
     * Calls {@link CompletionListener#onSuccess(OneTouchDevice)}.
     */
    public void notifySuccess(OneTouchDevice device) {
        listener.onSuccess(device);
    }

    /**
     * <p>
     * Tracks the response in analytics and calls {@link CompletionListener#onSuccess(OneTouchDevice, Object)}.
     */
    public void notifySuccessWithData(OneTouchDevice device, Object response) {
        // Tracking runs first, so analytics and the saved unit are updated before the listener
        // sees the result.
        trackResponse(response);

        listener.onSuccess(device, response);
    }
}
