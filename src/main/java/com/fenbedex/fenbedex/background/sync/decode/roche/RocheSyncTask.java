/*
 * Runs one sync with a Roche meter through the shared RocheManager and turns its callbacks into
 * listener events. After the device is ready it reads the manufacturer name, then the model
 * number, then starts requestAllRecords. Each step stops with notifyFailure if the check fails.
 * The reported record count is kept in expectedCount. Once the manager holds exactly that many
 * readings, they are converted to SensorReading values and delivered keyed by type. A disconnect
 * closes the manager and tells the listener it is ready.
 */
package com.fenbedex.fenbedex.background.sync.decode.roche;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.util.SparseArray;

import com.fenbedex.fenbedex.background.sync.decode.BleSyncManager;
import com.fenbedex.fenbedex.background.sync.decode.SensorReading;
import com.fenbedex.fenbedex.background.sync.decode.nordic_gls.GlucoseRecord;
import com.fenbedex.fenbedex.monogram.TimeUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class RocheSyncTask extends BleSyncManager<RocheManager> {

    /**
     * Set by onRecordCountReceived; onReadingsReady does nothing while it is 0 or differs from the
     * number of stored readings.
     */
    private int expectedCount;
    /**
     * Bound to the constructing thread's Looper; here it only removes timeoutRunnable.
     */
    private Handler handler = new Handler();

    public RocheSyncTask(Context context,
                         BluetoothDevice device,
                         int type,
                         String macAddress,
                         BleSyncListener listener) {
        super(context, type, 8, -1, macAddress, listener);
        // Connecting starts while the task is being built, with no separate start call.
        connect(device);
    }

    /**
     * Cancelled in onDeviceReady; whenever it runs, the sync is treated as failed.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            notifyFailure();
        }
    };

    /**
     * Tells the listener onDisconnected, when there is one, then drops the connection.
     */
    private void notifyFailure() {
        if (listener != null) {
            listener.onDisconnected();
        }
        disconnect();
    }

    /**
     * Used when the meter reports zero records: the listener gets onConnecting, then the
     * connection is dropped.
     */
    private void notifyComplete() {
        if (listener != null) {
            listener.onConnecting();
        }
        disconnect();
    }

    @Override
    protected RocheManager createBleManager(Context context) {
        final RocheManager manager = RocheManager.getInstance(context);
        // The manager is a singleton, so this replaces the callbacks of any earlier task; only the
        // latest task receives events.
        manager.setGattCallbacks(new RocheCallbacks() {

            @Override
            public void onOperationStarted(BluetoothDevice device) {

            }

            @Override
            public void onOperationFailed(BluetoothDevice device) {

            }

            @Override
            public void onSyncComplete(BluetoothDevice device) {

            }

            @Override
            public void onReadingsReady(BluetoothDevice device) {
                // clone copies the key and value arrays, so later changes to the manager's array
                // do not affect this loop, while the records themselves are shared.
                final SparseArray<GlucoseRecord> records = manager.getReadings().clone();
                // Waits for the full set: with expectedCount 12 and 11 records stored, it returns
                // and tries again on the next call.
                if (expectedCount == 0 || expectedCount != records.size()) {
                    return;
                }
                disconnect();
                final ArrayList<SensorReading> sensorReadings = new ArrayList<>();
                for (int i = 0; i < records.size(); i++) {
                    GlucoseRecord record = records.valueAt(i);
                    long ts = record.timestamp.getTimeInMillis();
                    // Readings timestamped after the current time are skipped.
                    if (ts > TimeUtils.currentTimeMillis()) continue;
                    float glucoseReading;
                    // Unit 0 is kg/L, and ×100000 gives 0.00095 → 95; unit 1 is mol/L, and
                    // ×1000×18 gives 0.0055 → 5.5 → 99.
                    if (record.unit == 0) {
                        glucoseReading = record.concentration * 100000.f;
                    } else {
                        glucoseReading = record.concentration * 1000.f * 18.f;
                    }

                    // A value equal to POSITIVE_INFINITY is set to 600, and one equal to
                    // NEGATIVE_INFINITY to 20.
                    if (glucoseReading == POSITIVE_INFINITY) {
                        glucoseReading = 600.0f;
                    } else if (glucoseReading == NEGATIVE_INFINITY) {
                        glucoseReading = 20.0f;
                    }

                    SensorReading sensorReading = new SensorReading();
                    sensorReading.setValue(glucoseReading);
                    // Timestamps are passed in seconds.
                    sensorReading.setTimestamp(ts / 1000);
                    sensorReadings.add(sensorReading);
                }


                if (listener != null) {
                    // The map holds one entry, this task's type, and listener.onConnecting follows
                    // the delivery.
                    listener.onDataReceived(serialNumber, new HashMap<Integer, ArrayList<SensorReading>>() {{
                        put(type, sensorReadings);
                    }});
                    listener.onConnecting();
                }
            }

            @Override
            public void onRecordCountReceived(BluetoothDevice device, int numberOfRecords) {
                expectedCount = numberOfRecords;
                if (expectedCount == 0) {
                    notifyComplete();
                }
            }

            @Override
            public void onRecordOperationStarted(BluetoothDevice device) {
            }

            @Override
            public void onDeviceReady(final BluetoothDevice device) {
                // Cancels the timeout, then blocks the callback thread for 500 ms before starting
                // the manufacturer name read.
                handler.removeCallbacks(timeoutRunnable);
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                manager.readManufacturerName();
            }

            @Override
            public void onRecordOperationProgress(BluetoothDevice device, int count) {

            }

            @Override
            public void onDeviceConnected(BluetoothDevice device) {

            }

            @Override
            public void onDeviceConnecting(BluetoothDevice device) {

            }

            @Override
            public void onOperationAborted(BluetoothDevice device) {

            }

            @Override
            public void onDeviceDisconnecting(BluetoothDevice device) {

            }

            @Override
            public void onLinkLossOccurred(BluetoothDevice device) {
                // No action necessary
            }

            @Override
            public void onModelNumber(String modelNumber) {
                // An empty product name means the model is not one of the five known values, so
                // the sync ends as a failure.
                if (manager.productNameFor(modelNumber).isEmpty()) {
                    notifyFailure();
                } else {
                    manager.requestAllRecords();
                }
            }

            @Override
            public void onDeviceDisconnected(BluetoothDevice device) {
                // Closes the shared manager before telling the listener onReady.
                manager.close();
                if (listener != null) {
                    listener.onReady();
                }
            }

            @Override
            public void onBondingRequired(BluetoothDevice device) {

            }

            @Override
            public void onDeviceNotSupported(BluetoothDevice device) {
                if (listener != null) {
                    // Reports the device name as the error text.
                    listener.onError(device.getName());
                }
            }

            @Override
            public void onManufacturerName(String manufacturerName) {
                // A name that passes isRocheDevice continues to the model number read; any other
                // name fails the sync.
                if (RocheManager.isRocheDevice(manufacturerName)) {
                    manager.readModelNumber();
                } else {
                    notifyFailure();
                }
            }

            @Override
            public void onBonded(BluetoothDevice device) {

            }

            @Override
            public void onBondingFailed(BluetoothDevice device) {

            }

            @Override
            public void onServicesDiscovered(BluetoothDevice device, boolean bonded) {

            }

            @Override
            public void onError(BluetoothDevice device, String message, int errorCode) {

            }
        });
        return manager;
    }
}
