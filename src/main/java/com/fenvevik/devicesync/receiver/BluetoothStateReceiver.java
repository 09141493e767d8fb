/*
 * Turns Bluetooth system broadcasts for bond changes, link connects and disconnects, and discovery
 * into calls on one DeviceListener, passing the BluetoothDevice taken from the intent.
 */
package com.fenvevik.devicesync.receiver;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenvevik.devicesync.listener.DeviceListener;

public class BluetoothStateReceiver extends BroadcastReceiver{

    private DeviceListener listener;

    /**
     * Must be called before any broadcast arrives; every handled action dereferences the listener,
     * so a null one throws NullPointerException.
     */
    public void setListener(DeviceListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        String action = intent.getAction();

        // Actions other than the four checked here are ignored; a null action would throw on this
        // call.
        if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
            switch (device.getBondState()) {
                // Bonding is still in progress, so no callback is made until the bond settles;
                // unlisted bond states fall to default and do nothing.
                case BluetoothDevice.BOND_BONDING:
                    return;
                case BluetoothDevice.BOND_BONDED:
                    listener.onDeviceDisconnected(device);
                    break;
                case BluetoothDevice.BOND_NONE:
                    listener.onReady();
                    break;
                default:
            }
        } else if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
            listener.onReady();
        } else if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
            listener.onDeviceConnected(device);
        } else if (action.equals(BluetoothDevice.ACTION_FOUND)) {
            listener.onDeviceDiscovered(device);
        }
    }
}
