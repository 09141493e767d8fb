/*
 * One shared GATT callback for all meters, which feeds a single current operation. open reuses a
 * link from the shared map or starts a connection. A new connection goes through service discovery
 * and a descriptor write that enables notifications, and only then calls onReady. Every later
 * write, read and notification callback is forwarded to the operation set by the latest open. A
 * disconnect, or a failed or incomplete discovery, drops the link from the map so the next open
 * reconnects, and tells the operation the link is lost.
 */
package com.fenvevik.devicesync.communication;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.fenvevik.devicesync.ble.BleServices;
import com.fenvevik.devicesync.ble.GattUuids;
import com.fenvevik.devicesync.model.OneTouchBaseDeviceManager;
import com.fenvevik.devicesync.model.OneTouchDevice;

/**
 * Owns the GATT links to the meters (kept in {@link OneTouchBaseDeviceManager#mPairedDevices})
 * and hands their events to the operation in progress.
 */
public final class ConnectionMonitor extends BluetoothGattCallback {

    /**
     * Created on the first getInstance call and reused afterwards; the context of later calls is
     * ignored.
     */
    private static ConnectionMonitor instance;

    private final Context context;
    /**
     * Replaced on each open, so events always go to the latest operation.
     */
    private DeviceOperation current;

    private ConnectionMonitor(Context context) {
        // The application context is kept, so the singleton does not hold on to the caller's
        // activity.
        this.context = context.getApplicationContext();
    }

    public static ConnectionMonitor getInstance(Context context) {
        if (instance == null) {
            instance = new ConnectionMonitor(context);
        }
        return instance;
    }

    /** Closes and forgets every link. */
    public void reset() {
        // Each link is closed before the map is emptied, so no open link is left in the map.
        for (BluetoothGatt gatt : OneTouchBaseDeviceManager.mPairedDevices.values()) {
            gatt.close();
        }
        OneTouchBaseDeviceManager.mPairedDevices.clear();
    }

    void open(OneTouchDevice device, DeviceOperation operation) {
        current = operation;
        // The map is read by device identifier here but cleared by gatt.getDevice().getAddress()
        // below, so the identifier has to be the Bluetooth address; getRemoteDevice also takes it
        // as one.
        final BluetoothGatt gatt = OneTouchBaseDeviceManager.mPairedDevices.get(device.getIdentifier());
        if (gatt != null) {
            operation.onReady(gatt);
        } else {
            // connectGatt with autoConnect false; the map entry is stored at once, before the link
            // is up.
            OneTouchBaseDeviceManager.mPairedDevices.put(device.getIdentifier(), BluetoothAdapter.getDefaultAdapter()
                    .getRemoteDevice(device.getIdentifier()).connectGatt(context, false, this));
        }
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            // Services are discovered only once the link is connected; onReady waits for discovery
            // and the descriptor write.
            gatt.discoverServices();
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            // Dropping the entry makes the next open connect afresh.
            OneTouchBaseDeviceManager.mPairedDevices.remove(gatt.getDevice().getAddress());
            gatt.close();
            if (current != null) {
                current.onLinkLost();
            }
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        final BluetoothGattService service = gatt.getService(GattUuids.SERVICE_UUID);
        // A failed discovery or a meter without the service is handled as a lost link.
        if (status != BluetoothGatt.GATT_SUCCESS || service == null) {
            OneTouchBaseDeviceManager.mPairedDevices.remove(gatt.getDevice().getAddress());
            gatt.close();
            if (current != null) {
                current.onLinkLost();
            }
            return;
        }
        final BluetoothGattCharacteristic notify = service
                .getCharacteristic(BleServices.SECONDARY_CHARACTERISTIC_UUID);
        // Both the local notification flag and the descriptor write are needed before the meter's
        // notifications reach onCharacteristicChanged.
        gatt.setCharacteristicNotification(notify, true);
        final BluetoothGattDescriptor config = notify.getDescriptor(BleServices.CLIENT_CONFIG);
        config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        gatt.writeDescriptor(config);
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        // A new link becomes usable here, after the notification descriptor is written.
        current.onReady(gatt);
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // Each finished write lets the operation write its next request frame.
        current.onWritten();
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // A plain read completes a command that has no frames, so its value is the whole answer.
        current.onRead(characteristic.getValue());
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // Each notification carries one response frame for the operation to assemble.
        current.onFrame(characteristic.getValue());
    }
}
