package com.fenvevik.devicesync.model;

import android.bluetooth.BluetoothGattCharacteristic;

/**
 * <p>
 * Holds a gatt characteristic and receives callbacks for it.
 *
 */
public class GattCharacteristicHolder {

    /**
     * Stays null until setCharacteristic is called.
     */
    private BluetoothGattCharacteristic characteristic = null;

    /**
     * Gets the held characteristic.
     *
     * @return the held {@link BluetoothGattCharacteristic}.
     */
    public BluetoothGattCharacteristic getCharacteristic() {
        return characteristic;
    }

    /**
     * Called when a read request finishes.
     *
     * @param characteristic the {@link BluetoothGattCharacteristic} that was read.
     */
    public void onCharacteristicRead(BluetoothGattCharacteristic characteristic) { }

    /**
     * Called when a write request finishes.
     *
     * @param characteristic the {@link BluetoothGattCharacteristic} that was written.
     */
    public void onCharacteristicWrite(BluetoothGattCharacteristic characteristic) { }

    /**
     * Called when a characteristic changes.
     *
     * @param characteristic the {@link BluetoothGattCharacteristic} that changed.
     */
    public void onCharacteristicChanged(BluetoothGattCharacteristic characteristic) { }

    /**
     * Sets the held characteristic.
     *
     * @param characteristic the {@link BluetoothGattCharacteristic} to hold.
     */
    public void setCharacteristic(BluetoothGattCharacteristic characteristic) {
        this.characteristic = characteristic;
    }
}
