/*
 * Callbacks for connection and state changes, for each meter found during a scan, and for the
 * scan's end with its collected devices or an error.
 */
package com.fenvevik.devicesync.listener;

import com.fenvevik.devicesync.enumeration.OneTouchDeviceManagerState;
import com.fenvevik.devicesync.enumeration.OneTouchError;
import com.fenvevik.devicesync.model.OneTouchDevice;

import java.util.List;

public interface OneTouchDeviceManagerListener {
    void onDeviceConnected(OneTouchDevice device);

    void onStateChanged(OneTouchDeviceManagerState state);

    void onDeviceFound(OneTouchDevice device);

    void onScanComplete(List<OneTouchDevice> devices, OneTouchError error);
}
