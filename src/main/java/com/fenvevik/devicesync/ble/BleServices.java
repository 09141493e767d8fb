/*
 * Holds the characteristic and descriptor UUIDs used to talk to the meter over GATT.
 */
package com.fenvevik.devicesync.ble;

import java.util.UUID;

public final class BleServices {
    public static final UUID CHARACTERISTIC_UUID = UUID.fromString("af9df7a2-e595-11e3-96b4-0002a5d5c51b");
    /**
     * ConnectionMonitor turns on notifications for this characteristic, and the response frames
     * arrive on it.
     */
    public static final UUID SECONDARY_CHARACTERISTIC_UUID = UUID.fromString("af9df7a3-e595-11e3-96b4-0002a5d5c51b");
    public static final UUID SOFTWARE_REVISION = UUID.fromString("00002a28-0000-1000-8000-00805f9b34fb");
    /**
     * The descriptor ConnectionMonitor writes with ENABLE_NOTIFICATION_VALUE to make the meter
     * send notifications.
     */
    public static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
}
