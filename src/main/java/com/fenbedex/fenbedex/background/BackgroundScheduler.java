/*
 * Keeps one static TaskController for the process and drives its scan. schedule builds it once,
 * with callbacks posted on the main looper; start and stop resume or pause scanning; cancel
 * disables it and drops it, so the next schedule builds a fresh one. A found device is sent on as
 * a local broadcast with result code 10 and the device under "data". Each finished scan starts the
 * next one, so scanning loops while the controller stays enabled. Every method checks for a null
 * controller, so calls before schedule or after cancel do nothing.
 */
package com.fenbedex.fenbedex.background;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Owns the single {@link TaskController}: builds it, pauses and resumes its scan, drops it on logout.
 */
public final class BackgroundScheduler {
    private static TaskController controller;

    private static final TaskController.TaskCallback callback = new TaskController.TaskCallback() {
        @Override
        public void onError(String error) {
            Log.w("BackgroundScheduler", error);
        }

        @Override
        public void onDeviceFound2(BluetoothDevice bluetoothDevice) {
            // DeviceSyncActivity offers to register the device.
            final Intent intent = new Intent("TraceServiceImpl.UPDATE");
            intent.putExtra("result_code", 10);
            intent.putExtra("data", bluetoothDevice);
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        }

        @Override
        public void onScanFinished(boolean stopped) {
            // A sync ended: scan for the next device.
            start();
        }

        @Override
        public Context getContext() {
            return context;
        }
    };

    /**
     * Set from the application context in schedule; until then the callback's getContext returns
     * null.
     */
    private static Context context;

    public static void schedule(Context ctx) {
        // A second call keeps the existing controller and ignores the new context.
        if (controller != null) return;
        context = ctx.getApplicationContext();
        controller = new TaskController.Builder()
                .setCallback(callback, new Handler(Looper.getMainLooper()))
                .setScanFilters(TaskController.buildScanFilters())
                .setScanSettings(TaskController.buildScanSettings())
                .setNotificationEnabled(true)
                .setReceiverEnabled(true)
                .setJobSchedulerEnabled(true)
                .build();
    }

    public static void start() {
        if (controller != null && controller.isEnabled2()) controller.startScan();
    }

    public static void stop() {
        if (controller != null) controller.stopScan();
    }

    public static void cancel() {
        if (controller != null) controller.disable();
        controller = null;
    }
}
