/*
 * Asks a device to set its clock to the stored time; the listener is typed Void, so completion
 * carries no result value, and getType reports WRITING_CLOCK.
 */
package com.fenvevik.devicesync.operation;

import android.content.Context;

import com.fenvevik.devicesync.model.CompletionListener;
import com.fenvevik.devicesync.model.OneTouchDevice;

public final class ClockWriteRequest extends Request<Void> {

    /**
     * Stored as given, with no null or range check.
     */
    private final Long clockTime;

    public ClockWriteRequest(
            Context context,
            OneTouchDevice device,
            CompletionListener<Void> listener,
            Long clockTime) {

        super(context, device, listener);
        this.clockTime = clockTime;
    }

    @Override
    public RequestType getType() {
        return RequestType.WRITING_CLOCK;
    }

    public Long getClockTime() { return clockTime; }
}
