/*
 * Asks a device for its information, answered with a OneTouchDeviceInfo; it adds no parameters to
 * Request and only fixes the type to READING_INFO so handling code can tell it apart.
 */
package com.fenvevik.devicesync.operation;

import android.content.Context;

import com.fenvevik.devicesync.model.CompletionListener;
import com.fenvevik.devicesync.model.OneTouchDevice;
import com.fenvevik.devicesync.model.OneTouchDeviceInfo;

public final class DeviceInfoRequest extends Request<OneTouchDeviceInfo> {

    public DeviceInfoRequest(
            Context context,
            OneTouchDevice device,
            CompletionListener<OneTouchDeviceInfo> listener) {
        super(context, device, listener);
    }

    @Override
    public RequestType getType() {
        return RequestType.READING_INFO;
    }
}
