/*
 * Runs one meter sync from construction to disconnect. The constructor arms a 60-second timeout
 * and connects. When the device is ready, all records are requested and the reported count is
 * kept. When the readings are ready, they are converted and handed on only if their number matches
 * that count. finish gives the listener the readings keyed by this sync's type and then
 * disconnects. The disconnect callback cancels the timeout, closes the manager and signals
 * onReady. If the timeout fires first, the listener gets onDisconnected and the session
 * disconnects with no data.
 */
package com.fenbedex.fenbedex.background.sync.decode.nordic_gls;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.util.SparseArray;

import com.fenbedex.fenbedex.background.sync.decode.BleSyncManager;
import com.fenbedex.fenbedex.background.sync.decode.SensorReading;
import com.fenbedex.fenbedex.background.sync.decode.roche.RocheCallbacks;
import com.fenbedex.fenbedex.background.sync.decode.roche.RocheManager;
import com.fenbedex.fenbedex.monogram.TimeUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Syncs a standard Glucose Service meter (Contour): all records through the Record Access Control
 * Point, handed on in mg/dL once the stored count matches the count the meter reported.
 */
public class NordicGlsSync extends BleSyncManager<RocheManager> {
    /**
     * Count reported by the meter. While it is 0 no readings are ever handed on, because an empty
     * meter is finished as soon as its count arrives.
     */
    private int expectedCount;
    private final Handler handler = new Handler();
    private final Runnable timeoutRunnable = () -> {
        if (listener != null) listener.onDisconnected();
        disconnect();
    };

    public NordicGlsSync(Context context, BluetoothDevice device, int type, int protocol, int flags,
                         String name, BleSyncListener listener) {
        super(context, type, protocol, flags, name, listener);
        // Armed before connecting, so a meter that never answers still ends the session after
        // 60000 ms.
        handler.postDelayed(timeoutRunnable, 60000);
        connect(device);
    }

    @Override
    protected RocheManager createBleManager(Context context) {
        // The callbacks are set on the manager returned by getInstance before it is used for this
        // sync.
        final RocheManager manager = RocheManager.getInstance(context);
        manager.setGattCallbacks(new RocheCallbacks() {
            @Override
            public void onDeviceReady(BluetoothDevice device) {
                manager.requestAllRecords();
            }

            @Override
            public void onRecordCountReceived(BluetoothDevice device, int numberOfRecords) {
                expectedCount = numberOfRecords;
                // An empty meter ends the sync at once with an empty list; the count check in
                // onReadingsReady would never let it through.
                if (expectedCount == 0) finish(new ArrayList<>());
            }

            @Override
            public void onReadingsReady(BluetoothDevice device) {
                // Works on a clone, so the loop sees a fixed set even if the manager's array
                // changes.
                final SparseArray<GlucoseRecord> records = manager.getReadings().clone();
                // Partial deliveries are skipped. E.g. with 12 reported and 10 stored, it returns
                // and waits for a later call that holds all 12.
                if (expectedCount == 0 || expectedCount != records.size()) return;
                final ArrayList<SensorReading> readings = new ArrayList<>();
                for (int i = 0; i < records.size(); i++) {
                    final GlucoseRecord record = records.valueAt(i);
                    final long ts = record.timestamp.getTimeInMillis();
                    // Readings stamped after the current TimeUtils time are dropped, so the list
                    // can be shorter than expectedCount.
                    if (ts > TimeUtils.currentTimeMillis()) continue;
                    // Converts to mg/dL: unit 0 (kg/L) is multiplied by 100000 and any other unit
                    // (mol/L) by 18000. E.g. 0.0012 kg/L gives 120, and 0.0067 mol/L gives 120.6.
                    float value = record.concentration * (record.unit == 0 ? 100000.f : 18000.f);
                    // An infinite product is clamped: positive to 600, negative to 20.
                    if (value == POSITIVE_INFINITY) value = 600.f;
                    else if (value == NEGATIVE_INFINITY) value = 20.f;
                    final SensorReading reading = new SensorReading();
                    reading.setValue(value);
                    // Timestamps are stored in seconds: milliseconds divided by 1000, truncated.
                    reading.setTimestamp(ts / 1000);
                    readings.add(reading);
                }
                finish(readings);
            }

            @Override
            public void onDeviceDisconnected(BluetoothDevice device) {
                // Every path ends here, whether after finish or after the timeout's disconnect:
                // the timeout is cancelled, the manager closed and the listener gets onReady.
                handler.removeCallbacks(timeoutRunnable);
                manager.close();
                if (listener != null) listener.onReady();
            }

            @Override
            public void onDeviceNotSupported(BluetoothDevice device) {
                // The listener gets the device name as the error text; no disconnect is started
                // here.
                if (listener != null) listener.onError(device.getName());
            }

            @Override public void onModelNumber(String modelNumber) { }
            @Override public void onManufacturerName(String manufacturer) { }
            @Override public void onOperationStarted(BluetoothDevice device) { }
            @Override public void onOperationAborted(BluetoothDevice device) { }
            @Override public void onOperationFailed(BluetoothDevice device) { }
            @Override public void onRecordOperationStarted(BluetoothDevice device) { }
            @Override public void onSyncComplete(BluetoothDevice device) { }
            @Override public void onRecordOperationProgress(BluetoothDevice device, int count) { }
            @Override public void onDeviceConnecting(BluetoothDevice device) { }
            @Override public void onDeviceConnected(BluetoothDevice device) { }
            @Override public void onDeviceDisconnecting(BluetoothDevice device) { }
            @Override public void onLinkLossOccurred(BluetoothDevice device) { }
            @Override public void onServicesDiscovered(BluetoothDevice device, boolean optionalServicesFound) { }
            @Override public void onBondingRequired(BluetoothDevice device) { }
            @Override public void onBonded(BluetoothDevice device) { }
            @Override public void onBondingFailed(BluetoothDevice device) { }
            @Override public void onError(BluetoothDevice device, String message, int errorCode) { }
        });
        return manager;
    }

    /**
     * The map holds one entry, under this sync's type. onConnecting follows onDataReceived, and
     * then comes the disconnect whose callback ends the session.
     */
    private void finish(ArrayList<SensorReading> readings) {
        handler.removeCallbacks(timeoutRunnable);
        if (listener != null) {
            final HashMap<Integer, ArrayList<SensorReading>> data = new HashMap<>();
            data.put(type, readings);
            listener.onDataReceived(serialNumber, data);
            listener.onConnecting();
        }
        disconnect();
    }
}
