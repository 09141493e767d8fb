/*
 * Carries the parameters of a blood glucose read on a OneTouchDevice: how many readings and which
 * test type, beside the context, device and listener kept by Request. getType reports
 * READING_BLOOD_GLUCOSE so code handling a Request can pick the matching operation.
 */
package com.fenvevik.devicesync.operation;

import android.content.Context;

import com.fenvevik.devicesync.enumeration.BloodGlucoseTestType;
import com.fenvevik.devicesync.model.BloodGlucoseRecordResponse;
import com.fenvevik.devicesync.model.CompletionListener;
import com.fenvevik.devicesync.model.OneTouchDevice;

public final class BloodGlucoseReadRequest extends Request<BloodGlucoseRecordResponse> {

    /**
     * Boxed, so it may be null; the constructor stores it as given with no range or sign check.
     */
    private final Integer readingCount;
    private final BloodGlucoseTestType testType;

    public BloodGlucoseReadRequest(
            Context context,
            OneTouchDevice device,
            CompletionListener<BloodGlucoseRecordResponse> listener,
            Integer readingCount, BloodGlucoseTestType testType) {
        super(context, device, listener);
        this.readingCount = readingCount;
        this.testType = testType;
    }

    public Integer getReadingCount() { return readingCount; }

    public BloodGlucoseTestType getTestType() { return testType; }

    @Override
    public RequestType getType() {
        return RequestType.READING_BLOOD_GLUCOSE;
    }
}
