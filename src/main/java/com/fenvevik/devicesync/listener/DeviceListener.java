package com.fenvevik.devicesync.listener;

import android.bluetooth.BluetoothDevice;

/**
 * <p>
 * An interface that acts as a listener for when the device sync sdk discovers, connects, or disconnects from a device.
 *
 */
public interface DeviceListener {

    /**
     * A callback method that gets called when the sdk has discovered a device.
     *
     * @param device the device that was discovered.
     */
    void onDeviceDiscovered(BluetoothDevice device);

    /**
     * A callback method that gets called when the sdk has connected to the device.
     *
     * @param device the device that was connected.
     */
    void onDeviceConnected(BluetoothDevice device);

    /**
     * A callback method that gets called when the sdk has disconnected from the device.
     *
     * @param device the device that was disconnected
     */
    void onDeviceDisconnected(BluetoothDevice device);

    /**
     * A callback method that gets called when the device is ready for the consumer to execute operations.
     */
    void onReady();
}
