/*
 * Asks a device to write one target value of a given BloodGlucoseTargetType, with getType
 * reporting WRITING_TARGET_RANGE; its listener receives an Integer result.
 */
package com.fenvevik.devicesync.operation;

import android.content.Context;

import com.fenvevik.devicesync.enumeration.BloodGlucoseTargetType;
import com.fenvevik.devicesync.model.CompletionListener;
import com.fenvevik.devicesync.model.OneTouchDevice;

public final class TargetRangeWriteRequest extends Request<Integer> {

    private final BloodGlucoseTargetType targetType;
    /**
     * Boxed and stored without a null or range check, so any validation is left to the code that
     * builds or runs the request.
     */
    private final Integer targetValue;

    public TargetRangeWriteRequest(
            Context context,
            OneTouchDevice device,
            CompletionListener<Integer> listener,
            BloodGlucoseTargetType targetType,
            Integer targetValue) {

        super(context, device, listener);
        this.targetType = targetType;
        this.targetValue = targetValue;
    }

    @Override
    public RequestType getType() {
        return RequestType.WRITING_TARGET_RANGE;
    }

    public BloodGlucoseTargetType getTargetType() {
        return this.targetType;
    }

    public Integer getTargetValue() {
        return this.targetValue;
    }
}
