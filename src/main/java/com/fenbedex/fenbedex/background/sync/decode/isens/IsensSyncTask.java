/*
 * Runs one sync with a glucose meter through the shared IsensManager and hands the readings to a
 * BleSyncListener in mg/dL. The constructor connects. Once the device is ready, a 10-second
 * timeout is armed and the protocol version is read, and a version callback cancels the timeout
 * and starts the download. The record count received is stored so that the completion callback can
 * tell when every record has arrived, and then the readings are converted and delivered. A count
 * of zero, the timeout or a disconnection each end the session through the listener.
 */
package com.fenbedex.fenbedex.background.sync.decode.isens;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.util.SparseArray;

import androidx.annotation.NonNull;

import com.fenbedex.fenbedex.background.sync.decode.BleSyncManager;
import com.fenbedex.fenbedex.background.sync.decode.SensorReading;
import com.fenbedex.fenbedex.background.sync.decode.nordic_gls.GlucoseRecord;
import com.fenbedex.fenbedex.monogram.TimeUtils;

import java.util.ArrayList;
import java.util.HashMap;


public class IsensSyncTask extends BleSyncManager<IsensManager> {

    private Handler timeoutHandler = new Handler();
    /**
     * Holds the count from the meter's latest count response. While it is 0, onNoRecordsFound
     * delivers nothing.
     */
    private int expectedRecordCount;

    public IsensSyncTask(Context context, BluetoothDevice device, int type, int deviceModelId, int model, String serialNum, BleSyncManager.BleSyncListener listener) {
        super(context, type, deviceModelId, model, serialNum, listener);
        // Connecting here starts the callback chain set up in createBleManager.
        connect(device);
    }

    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            onTimeout();
        }
    };

    /**
     * Fires 10 seconds after onDeviceReady unless a version callback or a disconnection cancels it
     * first.
     */
    private void onTimeout() {
        if (listener != null) {
            listener.onDisconnected();
        }
        disconnect();
    }

    /**
     * Used when the meter reports zero records: the listener gets onConnecting and the link is
     * closed.
     */
    private void onFinished() {
        if (listener != null) {
            listener.onConnecting();
        }
        disconnect();
    }

    @Override
    protected IsensManager createBleManager(Context context) {
        // The manager is a singleton, so setting callbacks here replaces those of any earlier sync
        // task.
        final IsensManager manager = IsensManager.getInstance(context);
        manager.setGattCallbacks(new IsensManagerCallbacks() {
            @Override
            public void onDeviceReady(@NonNull BluetoothDevice device) {
                // The timeout covers the version read. If readProtocolVersion disconnects or finds
                // no revision characteristic, onVersionReceived never arrives and the session ends
                // by disconnection or by this timeout.
                timeoutHandler.postDelayed(timeoutRunnable, 10000); //10 sec.
                manager.readProtocolVersion();
            }

            @Override
            public void onVersionReceived(@NonNull BluetoothDevice device, int versionNumber) {
                timeoutHandler.removeCallbacks(timeoutRunnable);
                // requestAllRecords clears the stored records first, so the later comparison
                // counts only readings from this session.
                manager.requestAllRecords();
            }

            @Override
            public void onOperationStarted(@NonNull BluetoothDevice device) {

            }

            @Override
            public void onBatteryLevelChanged(@NonNull BluetoothDevice device, int reason) {

            }

            @Override
            public void onDeviceDisconnected(@NonNull BluetoothDevice device) {
                // Every disconnection, whatever its cause, cancels the timeout, closes the manager
                // and reports onReady.
                timeoutHandler.removeCallbacks(timeoutRunnable);
                manager.close();
                if (listener != null) {
                    listener.onReady();
                }
            }

            @Override
            public void onDeviceConnected(@NonNull BluetoothDevice device) {
            }

            @Override
            public void onDeviceConnecting(@NonNull BluetoothDevice device) {

            }

            @Override
            public void onLinkLossOccurred(@NonNull BluetoothDevice device) {

            }

            @Override
            public void onDeviceDisconnecting(@NonNull BluetoothDevice device) {

            }

            @Override
            public void onDeviceNotSupported(@NonNull BluetoothDevice device) {
                if (listener != null) {
                    listener.onError(device.getName());
                }
            }

            @Override
            public void onBondingRequired(@NonNull BluetoothDevice device) {

            }

            @Override
            public void onBonded(@NonNull BluetoothDevice device) {

            }

            @Override
            public void onBondingFailed(@NonNull BluetoothDevice device) {

            }

            @Override
            public void onServicesDiscovered(@NonNull BluetoothDevice device, boolean optionalServicesFound) {

            }

            @Override
            public void onError(@NonNull BluetoothDevice device, String requiredServiceNotFound, int optionalServicesNotFound) {

            }

            @Override
            public void onDataCompleted(@NonNull BluetoothDevice device) {

            }

            @Override
            public void onRecordAccessFailed(@NonNull BluetoothDevice device) {

            }

            @Override
            public void onNoRecordsFound(@NonNull BluetoothDevice device) {
                // Cloned so the loop works on a fixed snapshot while notifications may still add
                // to the manager's map.
                SparseArray<GlucoseRecord> allRecords = manager.getRecords().clone();

                // This also fires from clearRecords and for most RACP outcomes, so data is
                // delivered only when the number of stored records equals the reported count; a
                // count of 12 with 11 records stored does nothing.
                if(expectedRecordCount != 0 && expectedRecordCount == allRecords.size()) {
                    disconnect();

                    final ArrayList<SensorReading> dataList = new ArrayList<>();
                    for(int i = 0; i < allRecords.size(); i++) {
                        GlucoseRecord record = allRecords.valueAt(i);
                        long timeInMillis = record.timestamp.getTimeInMillis();
                        // Readings dated after now are dropped after the count check, so the
                        // delivered list can be shorter than the count.
                        if (timeInMillis > TimeUtils.currentTimeMillis()) {
                            continue;
                        }
                        float recordValue = record.concentration;
                        float coef;
                        // Unit 0 is kg/L and is scaled by 100000, so 0.00095 gives 95 mg/dL. Unit
                        // 1 is mol/L and is scaled by 1000 and then 18, so 0.0055 gives 99 mg/dL.
                        if (record.unit == 0) {
                            coef = 100000f;
                        } else {
                            recordValue = recordValue * 1000f;
                            coef = 18f;
                        }
                        recordValue = recordValue * coef;
                        // Infinite results are replaced by the fixed values 600 and 20.
                        if (recordValue == POSITIVE_INFINITY) {
                            recordValue = 600;
                        } else if (recordValue == NEGATIVE_INFINITY) {
                            recordValue = 20;
                        }
                        SensorReading sr = new SensorReading();
                        sr.setValue(recordValue); //IT'S IMPORTANT: MUST BE IN mg/dl
                        // The timestamp is sent in whole seconds.
                        sr.setTimestamp(timeInMillis / 1000);
                        dataList.add(sr);
                    }
                    if(listener != null) {
                        // Readings are grouped under this task's type, and delivery is followed by
                        // onConnecting.
                        listener.onDataReceived(serialNumber, new HashMap<Integer, ArrayList<SensorReading>>() {
                            {
                                put(type, dataList);
                            }
                        });
                        listener.onConnecting();
                    }
                }
            }

            @Override
            public void onRecordCountReceived(@NonNull BluetoothDevice device, int numberOfRecords) {
                // A zero count ends the session at once because there is nothing to download.
                expectedRecordCount = numberOfRecords;
                if(expectedRecordCount == 0) {
                    onFinished();
                }
            }

            @Override
            public void onAbortDone(@NonNull BluetoothDevice device) {

            }

            @Override
            public void onRecordAccessNotSupported(@NonNull BluetoothDevice device) {

            }
        });
        return manager;
    }
}
