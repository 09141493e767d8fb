package com.fenbedex.fenbedex.background.sync.decode.glucose;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;

import com.fenbedex.fenbedex.background.sync.decode.fenbedex.DeviceCallbacks;

import no.nordicsemi.android.ble.y;

class ConnectionCallback extends y<DeviceCallbacks>.e_2 {
    final GlucoseGattClient client;

    ConnectionCallback(GlucoseGattClient glucoseManager) {
        glucoseManager.super();
        client = glucoseManager;
    }

    @Override
    protected void A0() {
        // Clearing it makes writeCommand drop commands until d0 finds the characteristic again.
        client.characteristic = null;
    }

    @Override
    protected void Z() {
        super.Z();
        // Registers NotifyForwarder on the characteristic that d0 found.
        client.p1(client.characteristic).d(new NotifyForwarder(this));
        client.q0(client.characteristic).d();
    }

    @Override
    protected boolean c0(final BluetoothGatt gatt) {
        super.c0(gatt);
        return false;
    }

    @Override
    public boolean d0(final BluetoothGatt gatt) {
        // Get the Glucose Service from the gatt object.
        final BluetoothGattService glucoseService = gatt.getService(GlucoseGattClient.SERVICE_UUID);
        if (glucoseService != null) {
            client.characteristic = glucoseService.getCharacteristic(GlucoseGattClient.CHARACTERISTIC_UUID);
        }
        return client.characteristic != null;
    }
}
