/*
 * Holds the GATT service UUIDs for the meter.
 */
package com.fenvevik.devicesync.ble;

import java.util.UUID;

public final class GattUuids {
    public static final UUID SERVICE_UUID = UUID.fromString("af9df7a1-e595-11e3-96b4-0002a5d5c51b");
    /**
     * The same value as SERVICE_UUID under a second name.
     */
    public static final UUID DATA_SERVICE = SERVICE_UUID;
    public static final UUID DEVICE_INFO_SERVICE = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
}
