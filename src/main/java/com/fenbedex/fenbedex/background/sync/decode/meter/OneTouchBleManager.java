/*
 * Manages a BLE connection to a device exposing one service (FEE0) with command, notify and data
 * characteristics, as one lazily created shared instance. GattCallback finds the three
 * characteristics and reports the service as supported only when all three exist. Initialization
 * registers a callback on the notify characteristic that forwards every value's bytes to the
 * DeviceCallbacks' onDataReceived, and then enqueues a request enabling notifications. Each send
 * method does nothing while its characteristic is null. sendData, enableStream and disableStream
 * post their write after a short delay through a Handler on the calling thread, while
 * sendInitCommand enqueues at once. The static helpers give the inner classes access to private
 * state.
 */
package com.fenbedex.fenbedex.background.sync.decode.meter;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Handler;

import com.fenbedex.fenbedex.background.sync.decode.fenbedex.DeviceCallbacks;
import com.fenbedex.fenbedex.background.sync.decode.nordic_gls.ble.LoggingBleManager;
import com.fenbedex.fenbedex.monogram.HexUtils;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.UUID;

import no.nordicsemi.android.ble.data.Data;
import no.nordicsemi.android.ble.ValueChangedCallback;
import no.nordicsemi.android.ble.WriteRequest;
import no.nordicsemi.android.ble.callback.DataReceivedCallback;

/**
 * Decode BLE manager for Meter
 */

public final class OneTouchBleManager extends LoggingBleManager<DeviceCallbacks> {
    /**
     * Exposes getInstance, the only route to a manager because the one-argument constructor is
     * private.
     */
    public static final Companion companion = new Companion(null);
    /**
     * Set on the first getInstance call; later calls return it and ignore their context argument.
     */
    private static OneTouchBleManager instance;
    public static final UUID SERVICE_UUID = UUID.fromString("0000FEE0-0000-1000-8000-00805f9b34fb");
    /**
     * Looked up into controlCharacteristic, which enableStream and disableStream write single
     * bytes to.
     */
    private static final UUID COMMAND_CHARACTERISTIC_UUID = UUID.fromString("0000FEE1-0000-1000-8000-00805f9b34fb");
    /**
     * Looked up into notifyCharacteristic, the source of every incoming value.
     */
    private static final UUID NOTIFY_CHARACTERISTIC_UUID = UUID.fromString("0000FEE2-0000-1000-8000-00805f9b34fb");
    /**
     * Looked up into writeCharacteristic, the target of sendData and sendInitCommand.
     */
    private static final UUID DATA_CHARACTERISTIC_UUID = UUID.fromString("0000FEE3-0000-1000-8000-00805f9b34fb");
    private BluetoothGattCharacteristic controlCharacteristic;
    private BluetoothGattCharacteristic notifyCharacteristic;
    private BluetoothGattCharacteristic writeCharacteristic;
    private OneTouchBleManager(Context context) {
        super(context);
    }

    /**
     * Holds the manager reference explicitly so its nested DataCallback can reach the manager's
     * callbacks through the static accessors.
     */
    public final class GattCallback extends BleManagerGattCallback {
        final OneTouchBleManager manager;

        final class DataCallback implements DataReceivedCallback {
            final GattCallback gattCallback;

            DataCallback(GattCallback callback) {
                this.gattCallback = callback;
            }

            @Override
            public final void onDataReceived(BluetoothDevice bluetoothDevice, Data data) {
                // Fetches the callbacks at delivery time, so the object registered when data
                // arrives is the one that gets the bytes, passed on as the raw array from
                // data.getValue().
                DeviceCallbacks listener = OneTouchBleManager.getListener(gattCallback.manager);
                listener.onDataReceived(bluetoothDevice, data.getValue());
            }
        }

        GattCallback(OneTouchBleManager oneTouchBleManager) {
            super();
            manager = oneTouchBleManager;
        }

        /**
         * Clears all three characteristics, so every send method becomes a no-op until
         * isRequiredServiceSupported finds the service again.
         */
        @Override
        protected void onServicesInvalidated() {
            OneTouchBleManager.setControlCharacteristic(manager, null);
            OneTouchBleManager.setNotifyCharacteristic(manager, null);
            OneTouchBleManager.setWriteCharacteristic(manager, null);
        }

        @Override
        protected void initialize() {
            super.initialize();
            OneTouchBleManager oneTouchBleManager = manager;
            // The data callback is attached before notifications are enabled on the next line, so
            // values arriving after enabling already have a handler.
            OneTouchBleManager.enableNotificationsRequest(oneTouchBleManager, OneTouchBleManager.getNotifyCharacteristic(oneTouchBleManager)).with(new DataCallback(this));
            // Despite the helper's name, this enqueues the request that enables notifications on
            // the notify characteristic.
            OneTouchBleManager.readCharacteristicRequest(oneTouchBleManager, OneTouchBleManager.getNotifyCharacteristic(manager)).enqueue();
        }

        @Override
        protected boolean isOptionalServiceSupported(BluetoothGatt gatt) {
            // The base result is discarded; no optional service is ever reported, so only the
            // required FEE0 service is used.
            super.isOptionalServiceSupported(gatt);
            return false;
        }

        @Override
        public boolean isRequiredServiceSupported(BluetoothGatt gatt) {
            BluetoothGattService service = gatt.getService(OneTouchBleManager.SERVICE_UUID);
            // When the service is absent the fields keep whatever they held before;
            // onServicesInvalidated is what clears them.
            if (service != null) {
                OneTouchBleManager.setControlCharacteristic(manager, service.getCharacteristic(OneTouchBleManager.getCommandUuid()));
                OneTouchBleManager.setNotifyCharacteristic(manager, service.getCharacteristic(OneTouchBleManager.getNotifyUuid()));
                OneTouchBleManager.setWriteCharacteristic(manager, service.getCharacteristic(OneTouchBleManager.getDataUuid()));
            }
            // Supported only if all three characteristics were found; a single missing one rejects
            // the device.
            return (OneTouchBleManager.getControlCharacteristic(manager) == null || OneTouchBleManager.getNotifyCharacteristic(manager) == null || OneTouchBleManager.getWriteCharacteristic(manager) == null) ? false : true;
        }
    }

    /**
     * Used by Companion.getInstance; the marker argument is ignored.
     */
    public OneTouchBleManager(Context context, DefaultConstructorMarker defaultConstructorMarker) {
        this(context);
    }

    /**
     * These static accessors read and write the private fields and call the protected request
     * builders on behalf of the inner classes.
     */
    public static final /* synthetic */ DeviceCallbacks getListener(OneTouchBleManager oneTouchBleManager) {
        return oneTouchBleManager.getCallbacks();
    }

    public static final /* synthetic */ BluetoothGattCharacteristic getNotifyCharacteristic(OneTouchBleManager oneTouchBleManager) {
        return oneTouchBleManager.notifyCharacteristic;
    }

    public static final /* synthetic */ BluetoothGattCharacteristic getControlCharacteristic(OneTouchBleManager oneTouchBleManager) {
        return oneTouchBleManager.controlCharacteristic;
    }

    public static final /* synthetic */ OneTouchBleManager getInstance$cp() {
        return instance;
    }

    public static final /* synthetic */ BluetoothGattCharacteristic getWriteCharacteristic(OneTouchBleManager oneTouchBleManager) {
        return oneTouchBleManager.writeCharacteristic;
    }

    public static final /* synthetic */ void setNotifyCharacteristic(OneTouchBleManager oneTouchBleManager, BluetoothGattCharacteristic bluetoothGattCharacteristic) {
        oneTouchBleManager.notifyCharacteristic = bluetoothGattCharacteristic;
    }

    public static final /* synthetic */ void setControlCharacteristic(OneTouchBleManager oneTouchBleManager, BluetoothGattCharacteristic bluetoothGattCharacteristic) {
        oneTouchBleManager.controlCharacteristic = bluetoothGattCharacteristic;
    }

    public static final /* synthetic */ void setInstance$cp(OneTouchBleManager oneTouchBleManager) {
        instance = oneTouchBleManager;
    }

    public static final /* synthetic */ void setWriteCharacteristic(OneTouchBleManager oneTouchBleManager, BluetoothGattCharacteristic bluetoothGattCharacteristic) {
        oneTouchBleManager.writeCharacteristic = bluetoothGattCharacteristic;
    }

    public static final /* synthetic */ ValueChangedCallback enableNotificationsRequest(OneTouchBleManager oneTouchBleManager, BluetoothGattCharacteristic bluetoothGattCharacteristic) {
        return oneTouchBleManager.setNotificationCallback(bluetoothGattCharacteristic);
    }

    public static final /* synthetic */ WriteRequest writeCharacteristicRequest(OneTouchBleManager oneTouchBleManager, BluetoothGattCharacteristic bluetoothGattCharacteristic, byte[] bArr) {
        return oneTouchBleManager.writeCharacteristic(bluetoothGattCharacteristic, bArr);
    }

    /**
     * Builds a request that enables notifications on the given characteristic, not one that reads
     * it.
     */
    public static final /* synthetic */ WriteRequest readCharacteristicRequest(OneTouchBleManager oneTouchBleManager, BluetoothGattCharacteristic bluetoothGattCharacteristic) {
        return oneTouchBleManager.enableNotifications(bluetoothGattCharacteristic);
    }

    public static final /* synthetic */ UUID getCommandUuid() {
        return COMMAND_CHARACTERISTIC_UUID;
    }

    public static final /* synthetic */ UUID getNotifyUuid() {
        return NOTIFY_CHARACTERISTIC_UUID;
    }

    public static final /* synthetic */ UUID getDataUuid() {
        return DATA_CHARACTERISTIC_UUID;
    }

    public static final class Companion {
       private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Lazy creation with no locking; the first caller's context builds the only instance.
         */
        public final OneTouchBleManager getInstance(Context context) {
            if (OneTouchBleManager.getInstance$cp() == null) {
                OneTouchBleManager.setInstance$cp(new OneTouchBleManager(context, null));
            }
            return OneTouchBleManager.getInstance$cp();
        }
    }

    /**
     * The hex text is converted at once, but the write runs 30 ms later and reads the write
     * characteristic when it fires, not when called. new Handler() needs the calling thread to
     * have a Looper.
     */
    public final void sendData(String hex) {
        if (writeCharacteristic == null) {
            return;
        }
        final byte[] bytes = HexUtils.hexToBytes(hex);
        new Handler().postDelayed(new Runnable() {
            public final void run() {
                OneTouchBleManager manager = OneTouchBleManager.this;
                writeCharacteristicRequest(manager, getWriteCharacteristic(manager), bytes).enqueue();
            }
        }, 30);
    }

    @Override
    protected BleManagerGattCallback getGattCallback() {
        // Called from the library's constructor, before this class's fields are set.
        return new GattCallback(this);
    }

    /**
     * Writes a fixed five-byte command to the data characteristic immediately, with no Handler
     * delay.
     */
    public final void sendInitCommand() {
        if (writeCharacteristic == null) {
            return;
        }
        byte[] hexToBytes = HexUtils.hexToBytes("B0070000B7");
        writeCharacteristic(writeCharacteristic, hexToBytes).enqueue();
    }

    /**
     * Writes the single byte 01 to the control characteristic after 100 ms; disableStream is the
     * same with 00.
     */
    public final void enableStream() {
        if (controlCharacteristic == null) {
            return;
        }
        final byte[] hexToBytes = HexUtils.hexToBytes("01");
        new Handler().postDelayed(new Runnable() {
            public final void run() {
                writeCharacteristicRequest(OneTouchBleManager.this, getControlCharacteristic(OneTouchBleManager.this), hexToBytes).enqueue();
            }
        }, 100);
    }

    public final void disableStream() {
        if (controlCharacteristic == null) {
            return;
        }
        final byte[] hexToBytes = HexUtils.hexToBytes("00");
        new Handler().postDelayed(new Runnable() {
            public final void run() {
                writeCharacteristicRequest(OneTouchBleManager.this, getControlCharacteristic(OneTouchBleManager.this), hexToBytes).enqueue();
            }
        }, 100);
    }
}
