/*
 * Base class that pairs a device's identity (type, protocol, flags, serial number) with a Nordic
 * BLE manager created by the subclass. It also holds a listener for connection events and decoded
 * readings, which are grouped under integer keys. connect and disconnect only queue requests on
 * that manager and skip them when it is already in the requested state.
 */
package com.fenbedex.fenbedex.background.sync.decode;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import java.util.ArrayList;
import java.util.Map;
import java.util.Objects;

import no.nordicsemi.android.ble.BleManager;

public abstract class BleSyncManager <M extends BleManager>{

    protected int flags;
    public int type;
    protected int protocol;
    public String serialNumber;
    private Context context;
    private M bleManager;
    public BleSyncListener listener;

    /**
     * Float.parseFloat accepts these spellings and yields the same values as
     * Float.POSITIVE_INFINITY and Float.NEGATIVE_INFINITY.
     */
    protected static final float POSITIVE_INFINITY = Float.parseFloat("Infinity");
    protected static final float NEGATIVE_INFINITY = Float.parseFloat("-Infinity");

    public interface BleSyncListener {
        public void onConnected();
        public void onDisconnected();
        public void onConnecting();
        public void onReady();
        public void onError(String message);
        public void onDataReceived(String address, Map<Integer, ArrayList<SensorReading>> data);
    }

    public BleSyncManager(Context context,int glucoDeviceType,int glucoProtocol,int flags,
                          String serialNumber,BleSyncListener listener){
        this.context = context;
        this.type = glucoDeviceType;
        this.protocol = glucoProtocol;
        this.flags = flags;
        this.serialNumber = serialNumber;
        this.listener = listener;
        // createBleManager runs inside this constructor, before any subclass field initialisers,
        // so a subclass factory cannot rely on its own fields.
        bleManager = createBleManager(context);
    }

    public void connect(BluetoothDevice bluetoothDevice){
        if(null != bleManager && !bleManager.isConnected()) {
            // Each attempt may wait up to 200000 ms (200 s), and a failed connect is retried 3
            // times, 100 ms apart. enqueue returns without waiting, and progress is reported
            // through the manager's callbacks.
            bleManager.connect(bluetoothDevice)
                    .timeout(200000L)
                    .retry(3, 100)
                    .enqueue();
        }
    }

    public void disconnect(){
        if(null != bleManager && bleManager.isConnected()) {
            bleManager.disconnect().enqueue();
        }
    }

    public Context getContext(){
        return context;
    }

    public M getBleManager(){
        // Throws NullPointerException with this message if createBleManager returned null.
        Objects.requireNonNull(bleManager, "BleManager cannot be null!");
        return bleManager;
    }

    protected abstract M createBleManager(final Context context);
}
