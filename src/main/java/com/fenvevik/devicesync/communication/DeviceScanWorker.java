/*
 * Filters LE scan results down to OneTouch meters, keeping each address once and telling the
 * callback when a device is first accepted. handleScanResult splits the advertised name at its
 * first space into a prefix and a serial. It maps the serial's first character to a device type
 * and profile, and builds a device only when that profile has UUIDs and lists the prefix. Accepted
 * devices build up in discovery order; after stop() every further result is ignored, and
 * getDevices() returns a copy.
 */
package com.fenvevik.devicesync.communication;

import android.content.Context;

import com.fenvevik.devicesync.devicemodel.DeviceModelFactory;
import com.fenvevik.devicesync.enumeration.OneTouchDeviceType;
import com.fenvevik.devicesync.model.DeviceProfile;
import com.fenvevik.devicesync.model.LeScanResult;
import com.fenvevik.devicesync.model.OneTouchDevice;
import com.fenvevik.devicesync.model.OneTouchDeviceBuilder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the OneTouch meters among the scan results, once per address. A meter advertises the name
 * "OneTouch &lt;serial&gt;", the serial's first character being its model code.
 */
public class DeviceScanWorker {

    public interface DeviceFoundCallback {
        void onDeviceFound(OneTouchDevice device);
    }

    private final DeviceFoundCallback callback;
    /**
     * Keyed by address; LinkedHashMap keeps discovery order for getDevices().
     */
    private final Map<String, OneTouchDevice> devices = new LinkedHashMap<>();
    private boolean stopped;

    public DeviceScanWorker(Context context, DeviceFoundCallback callback) {
        this.callback = callback;
    }

    public void handleScanResult(LeScanResult result) {
        final String name = result.getDevice().getName();
        final String address = result.getDevice().getAddress();
        // A name with no space, or one ending in a space, is rejected so the serial is never empty
        // and charAt(0) cannot throw; "OneTouch" alone has indexOf -1 and is dropped.
        if (stopped || name == null || name.indexOf(' ') < 0 || name.endsWith(" ") || devices.containsKey(address)) {
            return;
        }
        // For "OneTouch 123" the serial is "123" and the prefix checked below is "OneTouch".
        final String serial = name.substring(name.indexOf(' ') + 1);
        final OneTouchDeviceType type = OneTouchDeviceType.fromCharType(serial.charAt(0));
        final DeviceProfile profile = DeviceModelFactory.createDescriptor(type);
        // A profile without UUIDs, or whose names lack the prefix, means this model code is not
        // accepted.
        if (profile.getUuids().isEmpty() || !profile.getNames().contains(name.substring(0, name.indexOf(' ')))) {
            return;
        }
        final OneTouchDevice device = new OneTouchDeviceBuilder().setAddress(address).setName(name)
                .setSerialNumber(serial).setModelNumber(type.toJsonValue()).setDeviceType(type)
                .setRawData(result.getScanRecord()).build();
        // Stored before the callback runs, so a repeat advertisement from this address fails the
        // containsKey check above.
        devices.put(address, device);
        callback.onDeviceFound(device);
    }

    public void stop() {
        stopped = true;
    }

    public List<OneTouchDevice> getDevices() {
        return new ArrayList<>(devices.values());
    }
}
