/*
 * Runs a repeating Bluetooth LE scan for registered diabetes devices, starts the protocol-specific
 * sync task for a recognised device, and turns the readings it reports into records sent to the
 * server. A Builder collects the callback, handler, filters and settings, and the constructor sets
 * up the state receiver, notifier and job scheduler as requested before it starts scanning. Each
 * scan runs for scanPeriod; bondedScanTask then stops it, tries one bonded Accu-Chek device and
 * posts scanBleTask after retryDelay to scan again. Scan results go through connectDevice to a
 * sync task, whose events return to decodeListener, which shows notifications, builds records and
 * schedules alarms. Alongside the BLE scan, a OneTouch manager scan pairs the meters it finds,
 * writes glucose targets to them and uploads their records. The scanning and enabled flags gate
 * every start and stop, and all timed runnables are posted on the handler given at build time.
 */
package com.fenbedex.fenbedex.background;

import android.app.job.JobScheduler;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;
import android.util.Log;

import com.fenbedex.fenbedex.R;
import com.fenbedex.fenbedex.app.App;
import com.fenbedex.fenbedex.background.notification.AlarmScheduler;
import com.fenbedex.fenbedex.background.notification.NotificationHelper;
import com.fenbedex.fenbedex.background.sync.decode.BleSyncManager;
import com.fenbedex.fenbedex.background.sync.decode.SensorReading;
import com.fenbedex.fenbedex.background.sync.decode.device.DeviceConnection;
import com.fenbedex.fenbedex.background.sync.decode.device.ReadingDecoder;
import com.fenbedex.fenbedex.background.sync.decode.fenbedex.DecodeSession;
import com.fenbedex.fenbedex.background.sync.decode.fenbedex.FenbedexDecoder;
import com.fenbedex.fenbedex.background.sync.decode.fenbedex.ScaleSyncTask;
import com.fenbedex.fenbedex.background.sync.decode.fenbedex.WeightGattManager;
import com.fenbedex.fenbedex.background.sync.decode.fenbedex.FenbedexSyncTask;
import com.fenbedex.fenbedex.background.sync.decode.glucose.GlucoseGattClient;
import com.fenbedex.fenbedex.background.sync.decode.glucose.GlucoseMeterSync;
import com.fenbedex.fenbedex.background.sync.decode.isens.IsensManager;
import com.fenbedex.fenbedex.background.sync.decode.isens.IsensSyncTask;
import com.fenbedex.fenbedex.background.sync.decode.meter.OneTouchBleManager;
import com.fenbedex.fenbedex.background.sync.decode.meter.RecordDecoder;
import com.fenbedex.fenbedex.background.sync.decode.nordic_gls.NordicGlsSync;
import com.fenbedex.fenbedex.background.sync.decode.roche.RocheManager;
import com.fenbedex.fenbedex.background.sync.decode.roche.RocheSyncTask;
import com.fenbedex.fenbedex.background.uuid.DeviceCodes;
import com.fenbedex.fenbedex.background.lifecycle.AppVisibility;
import com.fenbedex.fenbedex.device.DiabDevice;
import com.fenbedex.fenbedex.e.h.Meter;
import com.fenbedex.fenbedex.e.h.Product;
import com.fenbedex.fenbedex.profile.UserObjectives;
import com.fenbedex.fenbedex.api.request.AddRecordsRequest;
import com.fenbedex.fenbedex.manager.AnalyticsManager;
import com.fenbedex.fenbedex.manager.AppState;
import com.fenbedex.fenbedex.manager.DialogManager;
import com.fenbedex.fenbedex.models.datas.DiabRecord;
import com.fenbedex.fenbedex.models.datas.DiabRecordToCreate;
import com.fenbedex.fenbedex.monogram.ImperialConverter;
import com.fenbedex.fenbedex.monogram.LocationPermissions;
import com.fenbedex.fenbedex.monogram.PermissionUtils;
import com.fenbedex.fenbedex.webservices.WebservicesManager;
import com.fenvevik.devicesync.enumeration.BloodGlucoseTargetType;
import com.fenvevik.devicesync.enumeration.OneTouchDeviceManagerState;
import com.fenvevik.devicesync.enumeration.OneTouchError;
import com.fenvevik.devicesync.listener.OneTouchDeviceManagerListener;
import com.fenvevik.devicesync.model.BloodGlucoseRecord;
import com.fenvevik.devicesync.model.BloodGlucoseRecordResponse;
import com.fenvevik.devicesync.model.CompletionListener;
import com.fenvevik.devicesync.model.OneTouchDevice;
import com.fenvevik.devicesync.model.OneTouchDeviceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat;
import no.nordicsemi.android.support.v18.scanner.ScanCallback;
import no.nordicsemi.android.support.v18.scanner.ScanFilter;
import no.nordicsemi.android.support.v18.scanner.ScanResult;
import no.nordicsemi.android.support.v18.scanner.ScanSettings;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Internal class to scan BLE devices and decode their data.
 * It can only be created through its {@link Builder}.
 */
final class TaskController {

    /**
     * A simple listener for the current task.
     *
     */
    interface TaskCallback {
        /**
         * Called when an error occurs while handling a found device.
         *
         * @param error error description
         */
        void onError(String error);

        /**
         * Called when a scanned device doesn't match any registered device.
         *
         * @param bluetoothDevice the device found
         */
        void onDeviceFound2(BluetoothDevice bluetoothDevice);

        /**
         * Called shortly after a decoder reports it is done.
         *
         * @param stopped true when the sync has finished
         */
        void onScanFinished(boolean stopped);

        /**
         * Return the context
         *
         * @return Context
         */
        Context getContext();
    }

    /**
     * Builder for the {@link TaskController} class
     */
    static final class Builder {
        /**
         * Pause in milliseconds between the end of one scan period and the next startScan; the
         * constructor sets 2000, and no setter in this builder changes it.
         */
        private long retryDelay;
        private ArrayList<ScanFilter> scanFilters;
        private ScanSettings scanSettings;
        private boolean notificationEnabled;
        private boolean receiverEnabled;
        /**
         * Length in milliseconds of each scan before bondedScanTask runs; it defaults to 10000
         * and, like retryDelay, has no setter in this builder.
         */
        private long scanPeriod;

        /**
         * When true the controller fetches the system JobScheduler, and only then can a finished
         * sync schedule an alarm.
         */
        private boolean jobSchedulerEnabled;

        private TaskCallback callback;
        private android.os.Handler handler;


        /**
         * Constructor
         *
         */
        Builder() {
            // With these defaults one cycle is 10 s of scanning plus a 2 s pause, so while nothing
            // is found a fresh scan starts about every 12 s.
            this.scanPeriod = 10000L;
            this.retryDelay = 2000L;
        }

        /**
         * Without a job scheduler, a completed sync stores no sync date or device id and schedules
         * no alarm.
         */
        Builder setJobSchedulerEnabled(final boolean enabled) {
            this.jobSchedulerEnabled = enabled;
            return this;
        }

        /**
         * Sets if the receiver must be enabled or not.
         * When it's enabled, the controller is aware of the bluetooth info changes.
         *
         * @param enabled true if enabled, false otherwise
         * @return the current builder
         */
        Builder setReceiverEnabled(final boolean enabled) {
            this.receiverEnabled = enabled;
            return this;
        }

        /**
         * Sets the callback and the handler for it
         *
         * @param callback the current callback
         * @param handler the current handler to post runnables
         * @return the current builder
         */
        Builder setCallback(final TaskCallback callback, final android.os.Handler handler) {
            // Besides running scanDoneRunnable, which calls the callback, this handler times every
            // scan period and every retry.
            this.callback = callback;
            this.handler = handler;
            return this;
        }

        /**
         * Sets if a notification must be shown or not.
         *
         * @param enabled true if a notification must be shown
         * @return the current builder
         */
        Builder setNotificationEnabled(final boolean enabled) {
            this.notificationEnabled = enabled;
            return this;
        }

        /**
         * Sets the filters or null for any advertised device.
         *
         * @param scanFilters the filters to use
         * @return the current builder
         */
        Builder setScanFilters(final ArrayList<ScanFilter> scanFilters) {
            this.scanFilters = scanFilters;
            return this;
        }

        /**
         * Sets the settings for the scan.
         *
         * @param scanSettings the scan settings
         * @return the current builder
         */
        Builder setScanSettings(final ScanSettings scanSettings) {
            this.scanSettings = scanSettings;
            return this;
        }

        /**
         * Creates and builds the controller based on the builder actual data.
         *
         * @throws NullPointerException if the callback or the handler is null
         * @return the controller
         */
        TaskController build() {
            // Both values are required: the controller reads its context from the callback and
            // posts its timed runnables on the handler, so if either one is missing build throws
            // the NullPointerException below instead of returning a controller.
            if (callback != null && handler != null) {
                return new TaskController(callback, handler, scanFilters, scanSettings, scanPeriod, retryDelay, notificationEnabled, receiverEnabled, jobSchedulerEnabled);
            }

            throw new NullPointerException("Callback and Handler.os CANNOT BE NULL!");
        }
    }

    private static final String TAG = "TaskController";
    /**
     * True from a successful startScan until the next stopScan; connectDevice drops active scan
     * results while it is false, and startScan uses it to stop an earlier scan first.
     */
    private boolean scanning;
    // api
    private JobScheduler jobScheduler;
    // device
    private long scanPeriod;
    private long retryDelay;
    private ArrayList<ScanFilter> scanFilters;
    private ScanSettings scanSettings;
    /**
     * Addresses whose readings are being turned into records or uploaded; a second onDataReceived
     * for an address already listed is ignored. Every exit path of onDataReceived and each upload
     * callback removes the address again.
     */
    private ArrayList<String> pendingAddresses;
    // receiver
    private boolean stateReceiverRegistered;
    // notification
    private NotificationHelper notifier;
    /**
     * Listener registered with the OneTouch manager by the latest startScan; stopScan needs this
     * same reference to remove it.
     */
    private OneTouchDeviceManagerListener oneTouchListener;
    /**
     * Epoch milliseconds below which a reading counts as already synced; onDataReceived reloads it
     * from AppState before filtering each batch, and isAlreadySynced reads it.
     */
    private long lastSyncTime;
    /**
     * Receives events from every sync task started in connectDevice: connection progress becomes
     * notifications, data becomes server records, and readiness is passed on through
     * scanDoneRunnable.
     */
    private final BleSyncManager.BleSyncListener decodeListener = new BleSyncManager.BleSyncListener() {
        @Override
        public void onConnecting() {
            // The notifier exists only when notifications were enabled at build time. A
            // disconnected webservice socket is told to connect when a device starts connecting.
            // Every event here uses notification id 0, so each message replaces the previous one.
            if (notifier != null && callback != null) {
                if (!((WebservicesManager.getInstance().getSocket()).connected())) {
                    (WebservicesManager.getInstance().getSocket()).connect();
                }
                final String title = callback.getContext().getString(R.string.app_name);
                final String text = callback.getContext().getString(R.string.data_transferred);
                notifier.showNotification(0, notifier.buildSyncNotification(title, text));
            }
        }

        @Override
        public void onConnected() {
            // Reuses id 0, so the connecting message is replaced once the link is up.
            if (notifier != null && callback != null) {

                final String title = callback.getContext().getString(R.string.app_name);
                final String text = callback.getContext().getString(R.string.clipsulin_long_click_again);
                notifier.showNotification(0, notifier.buildSyncNotification(title, text));
            }


        }

        @Override
        public void onReady() {
            // onScanFinished(true) reaches the callback 500 ms after the task reports ready,
            // through the handler; stopScan does not remove this runnable, so it still fires after
            // the scan has stopped.
            handler.postDelayed(scanDoneRunnable, 500);
        }

        @Override
        public void onDataReceived(final String address, final Map<Integer, ArrayList<SensorReading>> readings) {

            // A second delivery for an address already in progress returns here, so the same batch
            // is not uploaded twice at the same time.
            if (pendingAddresses.contains(address)) {
                return;
            }
            pendingAddresses.add(address);

            // Refreshing the threshold on each batch makes isAlreadySynced compare against the
            // current AppState value rather than one taken when the controller was built.
            lastSyncTime = AppState.getInstance().getFirstUpdateDate(App.getInstance());
            final ArrayList<DiabRecordToCreate> list = new ArrayList<>();
            Product product = null;
            // The registered device whose id equals the reporting address supplies the product;
            // the first match wins.
            for (DiabDevice diabDevice : AppState.getInstance().getDevices()) {

                if (diabDevice.getId() != null && address != null && diabDevice.getId().equals(address)) {
                    product = diabDevice.getProduct();
                    break;
                }
            }
            // Readings from an address with no registered device are dropped, and the address is
            // released so a later delivery is not blocked.
            if (product == null) {
                pendingAddresses.remove(address);
                return;
            }
            ArrayList<DiabRecordToCreate> diabRecordArray = new ArrayList<>();
            // The key selects the kind of reading: 0 becomes insulin, 1 glycemia, 5 weight with
            // BMI, and any other key is skipped without a record.
            for (final int t : readings.keySet()) {
                final ArrayList<SensorReading> values = readings.get(t);
                if (values == null) {
                    continue;
                }
                switch (t) {
                    case 0: {
                        if (product instanceof Meter) {

                            for (SensorReading currentRecord : values) {

                                // Timestamps are given in seconds; a reading stamped 1,000 becomes
                                // a Date of 1,000,000 ms. The 1000L literal makes the
                                // multiplication use long arithmetic.
                                Date date = new Date(currentRecord.getTimestamp() * 1000L);

                                // Skips readings older than lastSyncTime or whose date exactly
                                // equals a stored profile record, so when a device resends its
                                // whole memory only new entries become records.
                                if (isAlreadySynced(date, AppState.getInstance().getProfiles()))
                                    continue;


                                DiabRecordToCreate diabRecord = new DiabRecordToCreate();
                                diabRecord.setMemoDevice(address);
                                final float value = currentRecord.getValue();


                                diabRecord.setDate(date);
                                // A Meter whose details say slow insulin stores the value as slow
                                // insulin; every other Meter stores it as fast insulin. Either way
                                // the product id is attached.
                                if (((Meter) product).getDetails() == AppState.InsulinSpeed.slow) {
                                    diabRecord.setSlowInsulin(value);
                                    diabRecord.setSlowInsulinProductId(product.getId());
                                } else {
                                    diabRecord.setFastInsulin(value);
                                    diabRecord.setFastInsulinProductId(product.getId());

                                }
                                list.add(diabRecord);
                                diabRecordArray.add(diabRecord);
                            }
                        } else {
                            // A product that is not a Meter still records key 0 readings, always
                            // as fast insulin.
                            for (SensorReading currentRecord : values) {

                                Date date = new Date(currentRecord.getTimestamp() * 1000L);

                                if (isAlreadySynced(date, AppState.getInstance().getProfiles()))
                                    continue;


                                DiabRecordToCreate diabRecord = new DiabRecordToCreate();
                                diabRecord.setMemoDevice(address);
                                final float value = currentRecord.getValue();


                                diabRecord.setDate(date);
                                diabRecord.setFastInsulin(value);
                                diabRecord.setFastInsulinProductId(product.getId());
                                list.add(diabRecord);
                                diabRecordArray.add(diabRecord);
                            }
                        }
                        break;
                    }
                    case 1: {
                        // Sorted oldest first, so records are created in time order whatever order
                        // the device sent them in; the sort reorders the list held inside the
                        // readings map.
                        Collections.sort(values, (o1, o2) -> Long.compare(o1.getTimestamp(), o2.getTimestamp()));
                        for (SensorReading currentRecord : values) {

                            Date date = new Date(currentRecord.getTimestamp() * 1000L);

                            if (isAlreadySynced(date, AppState.getInstance().getProfiles()))
                                continue;


                            DiabRecordToCreate diabRecord = new DiabRecordToCreate();
                            diabRecord.setMemoDevice(address);
                            final float value = currentRecord.getValue();
                            // A zero glucose value is skipped, and the record object built above
                            // is discarded.
                            if (value == 0) {
                                continue;
                            }


                            diabRecord.setDate(date);
                            diabRecord.setGlycemia(value);
                            diabRecord.setGlucoseProductId(product.getId());
                            list.add(diabRecord);
                            diabRecordArray.add(diabRecord);
                        }
                        break;
                    }
                    case 5: {
                        // Height is read from the primary profile once per batch and reused for
                        // the BMI of every weight reading.
                        final float height = AppState.getInstance().getPrimaryConfig().getProfile().getHeight();
                        for (SensorReading currentRecord : values) {

                            Date date = new Date(currentRecord.getTimestamp() * 1000L);

                            if (isAlreadySynced(date, AppState.getInstance().getProfiles()))
                                continue;


                            final float value = currentRecord.getValue();
                            // Zero weights are skipped before any record is created.
                            if (value == 0) {
                                continue;
                            }

                            DiabRecordToCreate diabRecord = new DiabRecordToCreate();
                            diabRecord.setMemoDevice(address);
                            diabRecord.setDate(date);
                            diabRecord.setWeight(value);
                            diabRecord.setBmi(ImperialConverter.calculateBmi(height, value));
                            list.add(diabRecord);
                            diabRecordArray.add(diabRecord);
                        }
                        break;
                    }
                }
            }

            // With nothing new to send, the address is released and no request, alarm or analytics
            // event follows.
            if (list.size() == 0) {
                pendingAddresses.remove(address);
                return;
            }

            final int productId = product.getId();
            // When the socket exists but is disconnected, it is told to connect and the request
            // gets the alarm variants of the callbacks; in every other case, including a missing
            // manager or socket, it gets the plain variants. Both pairs release the address, log
            // and maybe schedule an alarm on success, and show the error dialog on failure.
            if (WebservicesManager.getInstance()!=null &&
                    WebservicesManager.getInstance().getSocket() !=null &&
                    !WebservicesManager.getInstance().getSocket().connected()) {
                (WebservicesManager.getInstance().getSocket()).connect();
                new AddRecordsRequest(
                        list,
                        address,
                        () -> onSyncCompleteWithAlarm(productId, address, readings),
                        (error) -> onSyncErrorWithAlarm(address, error)
                );
            } else  {
                new AddRecordsRequest(
                        list,
                        address,
                        () -> onSyncComplete(productId, address, readings),
                        (error) -> onSyncError(address, error)
                );
            }

        }


        // Logs a "device:new" analytics event with the product id and releases the address. Only
        // when a job scheduler exists and the batch contained key 0 readings, it stores the
        // current time and the address as the last sync and schedules an alarm for that device.
        private void onSyncCompleteWithAlarm(int productType,
                                 final String address,
                                 final Map<Integer, ArrayList<SensorReading>> map) {
            logDeviceEvent("new", productType);
            pendingAddresses.remove(address);
            if (jobScheduler != null && map.containsKey(0)) {
                AppState.getInstance().setSyncDate(callback.getContext(), System.currentTimeMillis());
                AppState.getInstance().setSyncDeviceId(callback.getContext(), address);

                AlarmScheduler.scheduleAlarm(App.getInstance().getAppContext(), jobScheduler, address);
            }
        }

        // A failure stores no sync date and schedules no alarm; the address is released so a later
        // delivery can retry, and the shared error dialog is shown.
        private void onSyncErrorWithAlarm(final String address, final String error) {
            pendingAddresses.remove(address);
            DialogManager.obtainInstance().showError();
        }

        // Same steps as onSyncCompleteWithAlarm: the analytics event, release of the address, then
        // the sync date, device id and alarm only for a batch holding key 0 readings when a job
        // scheduler is present.
        private void onSyncComplete(int productType,
                                    final String address,
                                    final Map<Integer, ArrayList<SensorReading>> map) {
            logDeviceEvent("new", productType);

            pendingAddresses.remove(address);
            if (jobScheduler != null && map.containsKey(0)) {
                AppState.getInstance().setSyncDate(callback.getContext(), System.currentTimeMillis());
                AppState.getInstance().setSyncDeviceId(callback.getContext(), address);

                AlarmScheduler.scheduleAlarm(App.getInstance().getAppContext(), jobScheduler, address);
            }
        }

        // Releases the address so the device can be retried and shows the shared error dialog; the
        // error text itself is not used.
        private void onSyncError(final String address, final String error) {
            pendingAddresses.remove(address);
            DialogManager.obtainInstance().showError();
        }

        @Override
        public void onDisconnected() {
            // Reuses notification id 0 to tell the user the transfer failed and must be started
            // again.
            if (notifier != null && callback != null) {

                final String title = callback.getContext().getString(R.string.app_name);
                final String text = callback.getContext().getString(R.string.transfer_failed_start_over);
                notifier.showNotification(0, notifier.buildSyncNotification(title, text));
            }
        }

        @Override
        public void onError(String address) {
            // Only a registered address produces a "device:connect" analytics event with its
            // product id; errors from unknown addresses are ignored.
            Product product = null;
            for (DiabDevice diabDevice : AppState.getInstance().getDevices()) {

                if (diabDevice.getId() != null && address != null && diabDevice.getId().equals(address)) {
                    product = diabDevice.getProduct();
                    break;
                }
            }
            if (product == null) {
                return;
            }

            logDeviceEvent("connect", product.getId());
        }
    };


    /**
     * Internal constructor. Use the {@link TaskController.Builder} to have it.
     *
     * @param callback the current scheduler callback
     * @param handler the handler to post the runnables
     * @param scanFilters nullable filters
     * @param scanSettings nullable settings
     * @param scanPeriod the period of the scanning
     * @param retryDelay the time delay between scans (if done more than one)
     * @param notificationEnabled if the current class will show notification
     * @param receiverEnabled if the current class will listen to the bluetooth receiver
     */
    private TaskController(final TaskCallback callback, final android.os.Handler handler,
                           final ArrayList<ScanFilter> scanFilters,
                           final ScanSettings scanSettings, final long scanPeriod, final long retryDelay,
                           final boolean notificationEnabled, final boolean receiverEnabled,
                           boolean jobSchedulerEnabled) {
        // Field initialisers, including enabled = true and the runnables, have already run before
        // this body, which is why startScan at the end sees an enabled controller.
        this.callback = callback;
        this.handler = handler;
        this.scanFilters = scanFilters;
        this.scanSettings = scanSettings;
        this.scanPeriod = scanPeriod;
        this.retryDelay = retryDelay;
        // Remembering this flag lets disable know whether there is a receiver to unregister.
        this.registerStateReceiver = receiverEnabled;
        pendingAddresses = new ArrayList<>();

        // The optional parts are set up before the first scan starts, so the receiver and the
        // notifier are in place before any result arrives.
        if (receiverEnabled && callback != null) {
            registerStateReceiver(callback.getContext());
        }

        if (notificationEnabled && callback != null) {
            initNotifier(callback.getContext());
        }

        if (jobSchedulerEnabled && callback != null) {
            initJobScheduler(callback.getContext());
        }

        // Turns on the OneTouch manager's auto clock sync setting before the first OneTouch scan
        // starts.
        OneTouchDeviceManager.getInstance(App.getInstance().getAppContext()).setAutoClockSync(true);
        Log.d(TAG, "TaskController");
        // scanning starts out false, so every new controller begins its first scan cycle here,
        // subject to the checks in startScan.
        if (!scanning) {
            startScan();
        }
    }

    /**
     * Sends an analytics event named "device:" plus the action, for example "device:new" with the
     * payload {"id": 42}; if building the JSON throws, the event is dropped without notice.
     */
    private void logDeviceEvent(String action, int id) {
        try {
            JSONObject payload = new JSONObject();

            payload.put("id", id);

            AnalyticsManager.AnalyticsTracker.getInstance().sendEvent("device:" + action, payload);
        } catch (JSONException ignore) {

        }
    }

    /**
     * Inits the {@link JobScheduler}
     */
    private void initJobScheduler(final Context context) {
        // Stays null when the builder left the job scheduler disabled, and a null scheduler turns
        // off the sync date, device id and alarm after a sync.
        jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    /**
     * Inits the notification components if there's a context
     */
    private void initNotifier(final Context context) {
        // Created only when notifications are enabled; decodeListener checks for null before every
        // notification.
        notifier = new NotificationHelper(context);
    }

    /**
     * Useful method to build the filters to scan with.
     *
     * @return an arraylist of filters
     */
    static ArrayList<ScanFilter> buildScanFilters() {
        // One filter per supported service UUID, eight in all. Android reports a result that
        // matches any one of the filters, so a device advertising any of these services is seen.
        // The double-brace form builds an anonymous ArrayList subclass and fills it in its
        // initializer.
        return new ArrayList<ScanFilter>() {{
            final ScanFilter.Builder fit500 = new ScanFilter.Builder();

            fit500.setServiceUuid(ParcelUuid.fromString(FenbedexDecoder.SERVICE_UUID.toString()));
            add(fit500.build());

            final ScanFilter.Builder fit500Alt = new ScanFilter.Builder();
            fit500Alt.setServiceUuid(ParcelUuid.fromString(FenbedexDecoder.ALT_SERVICE_UUID.toString()));
            add(fit500Alt.build());

            final ScanFilter.Builder fit600mg = new ScanFilter.Builder();
            fit600mg.setServiceUuid(ParcelUuid.fromString(WeightGattManager.serviceUuid.toString()));
            add(fit600mg.build());

            final ScanFilter.Builder fit200mg = new ScanFilter.Builder();
            fit200mg.setServiceUuid(ParcelUuid.fromString(GlucoseGattClient.SERVICE_UUID.toString()));
            add(fit200mg.build());

            final ScanFilter.Builder roche = new ScanFilter.Builder();
            roche.setServiceUuid(ParcelUuid.fromString(RocheManager.glucoseService.toString()));
            add(roche.build());

            final ScanFilter.Builder iSens =  new ScanFilter.Builder();
            iSens.setServiceUuid(ParcelUuid.fromString(IsensManager.GLUCOSE_SERVICE_UUID.toString()));
            add(iSens.build());

            final ScanFilter.Builder um = new ScanFilter.Builder();

            um.setServiceUuid(ParcelUuid.fromString(OneTouchBleManager.SERVICE_UUID.toString()));
            add(um.build());

            final ScanFilter.Builder aon = new ScanFilter.Builder();

            aon.setServiceUuid(ParcelUuid.fromString(DeviceConnection.serviceUuid.toString()));
            add(aon.build());
        }};

    }

    /**
     * @return a {@link ScanSettings} based to the hw caps
     */
    static ScanSettings buildScanSettings() {
        ScanSettings.Builder settings;
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

        // With offloaded filtering, results are held back and delivered in batches every 1000 ms
        // through onBatchScanResults; otherwise each result arrives on its own through
        // onScanResult. Both branches use low latency mode and accept non-legacy advertisements.
        if (adapter.isOffloadedFilteringSupported()) {
            settings = new ScanSettings.Builder()
                    .setLegacy(false)
                    .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                    .setReportDelay(1000L);
        } else {
            settings = new ScanSettings.Builder()
                    .setLegacy(false)
                    .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
        }

        // Hardware batching is turned off in both branches, which leaves the report delay as the
        // only batching setting given here.
        return settings
                .setUseHardwareBatchingIfSupported(false)
                .build();
    }

    /**
     * A date counts as synced when it is earlier than lastSyncTime or equals, to the millisecond,
     * the date of any stored record. With lastSyncTime at 5,000, a reading at 4,999 ms is skipped,
     * and one at 5,001 ms is kept unless a stored record has that exact date.
     */
    private boolean isAlreadySynced(final Date date, final ArrayList<DiabRecord> profileList) {
        if (date.getTime() < lastSyncTime) return true;

        for (DiabRecord toCompare : profileList) {
            if (toCompare.getDate() != null && toCompare.getDate().compareTo(date) == 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * Decides what happens to one found device: a registered one gets its protocol sync task
     * started, and an unregistered one is reported to the callback. passive is true for the
     * bonded-device retry, which runs after the scan has stopped and never reports unknown
     * devices.
     */
    private void connectDevice(BluetoothDevice bluetoothDevice, boolean passive) {

        if (callback == null) {
            return;
        }

        Log.d(TAG, "bluetoothDevice = " + bluetoothDevice.getName());

        // Active results that reach this method after stopScan are ignored because scanning is
        // false, so a device in the same batch or a late result does not start a second task.
        if (!passive) {
            if (!scanning) {
                return;
            }
        }

        final String name = bluetoothDevice.getName();
        // Devices with no name, an empty device code or an unsupported code are ignored before the
        // registered list is searched.
        if (name == null) return;
        final String deviceCode = DeviceCodes.getDeviceCode(name);
        if (deviceCode.isEmpty()) return;
        if (!DeviceCodes.isSupported(deviceCode)) return;

        int deviceId = 0;

        for (DiabDevice diabDevice : AppState.getInstance().getDevices()) {

            // Here a registered device is matched by comparing its id with the advertised name.
            if (diabDevice.getId() != null && diabDevice.getId().equals(name)) {
                // Stopping the scan also cancels the pending bonded and rescan runnables, so after
                // a match the repeating cycle ends until startScan is called again.
                stopScan();
                // The device type picks the reading key the sync task reports under: scale gives
                // 5, clipsuline or nfcpencil give 0, gluconext or blemeter give 1, and any other
                // type gives -1, which is reported as an error.
                switch (diabDevice.getType()) {
                    case scale:
                        deviceId = 5;
                        break;
                    case clipsuline:
                    case nfcpencil:
                        deviceId = 0;
                        break;
                    case gluconext:
                    case blemeter:
                        deviceId = 1;
                        break;
                    default:
                        deviceId = -1;
                        break;
                }
                if (deviceId == -1) {
                    callback.onError("Wrong device type: " + diabDevice.getType());

                    Log.w(TAG, "Error: not found the match device type(" + diabDevice.getType() + ")");
                    return;
                }

                // The device code from the name chooses the protocol class, each constructed with
                // the context, the device, a reading key, the name and decodeListener, and no
                // reference to it is kept here. Only GNI1 and the CS and GNA codes pass deviceId;
                // the others pass a fixed 1, or 5 for the scale. A code with no case starts no
                // task, even though the scan has already stopped.
                switch (deviceCode) {
                    case "Accu-Chek":
                    case "meter+":
                        new RocheSyncTask(callback.getContext(), bluetoothDevice, 1, name, decodeListener);
                        break;
                    case "Extra Mobile":
                    case "Sure Sync157":
                        new ReadingDecoder(callback.getContext(),
                                bluetoothDevice,
                                1,
                                diabDevice.getProduct().getBrand().getId(),
                                diabDevice.getProduct().getId(),
                                name,
                                decodeListener
                        );
                        break;
                    case "DIAMOND MOBILE":
                    case "FORA 6 CONNECT":
                        new GlucoseMeterSync(
                                callback.getContext(),
                                bluetoothDevice,
                                1,
                                name,
                                decodeListener
                        );
                        break;
                    case "2782":
                        new RecordDecoder(
                                callback.getContext(),
                                bluetoothDevice,
                                1,
                        diabDevice.getProduct().getBrand().getId(),
                                diabDevice.getProduct().getId(),
                        name,
                                decodeListener
                        );
                        break;
                    case "CareSens":
                        new IsensSyncTask(
                                callback.getContext(),
                                bluetoothDevice,
                                1,
                        diabDevice.getProduct().getBrand().getId(),
                                diabDevice.getProduct().getId(),
                        name,
                                decodeListener
                        );
                        break;
                    case "GNI1":
                        new FenbedexSyncTask(callback.getContext(),
                                bluetoothDevice,
                                deviceId,
                                diabDevice.getProduct().getBrand().getId(),
                                diabDevice.getProduct().getId(),
                                name,
                                decodeListener
                        );
                        break;

                    case "CS01":
                    case "GNA1":
                    case "CS03C":
                    case "CS03X":
                    case "CS03Y":
                    case "CS03Z":
                    case "CS04C":
                    case "CS04X":
                    case "CS04Y":
                    case "CS04Z":
                        new DecodeSession(callback.getContext(),
                                bluetoothDevice,
                                deviceId,
                                diabDevice.getProduct().getBrand().getId(),
                                diabDevice.getProduct().getId(),
                                name,
                                decodeListener
                        );
                        break;

                    case "Digital Scale":
                        new ScaleSyncTask(
                                callback.getContext(),
                                bluetoothDevice,
                                5,
                                name,
                                decodeListener
                        );
                        break;
                    case "Contour":
                        new NordicGlsSync(
                                callback.getContext(),
                                bluetoothDevice,
                                1,
                                diabDevice.getProduct().getBrand().getId(),
                                diabDevice.getProduct().getId(),
                                name,
                                decodeListener
                        );
                        break;
                }

                // Only the first registered device with a matching id is handled.
                return;
            }
        }
        // The bonded-device retry never reports unregistered devices.
        if (passive) {
            return;
        }

        // Unregistered devices are reported only while the app is in the foreground.
        if (!AppVisibility.isInBackground()) {
            callback.onDeviceFound2(bluetoothDevice);
        }
    }

    /**
     * Registers to the bluetooth state receiver
     */
    private void registerStateReceiver(final Context context) {
        // Unregistering first keeps a second call from registering the same receiver twice.
        if (stateReceiverRegistered) {
            unregisterStateReceiver(context);
        }
        context.registerReceiver(bluetoothStateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        stateReceiverRegistered = true;
    }

    /**
     * Unregister the state receiver if it was registered
     */
    private void unregisterStateReceiver(final Context context) {
        // This flag check keeps unregisterReceiver from being called for a receiver that is not
        // registered, which Android rejects with an exception.
        if (!stateReceiverRegistered) {
            return;
        }

        context.unregisterReceiver(bluetoothStateReceiver);
        stateReceiverRegistered = false;
    }

    /**
     * Posted by onReady; tells the callback the sync has finished.
     */
    private Runnable scanDoneRunnable = new Runnable() {
        @Override
        public void run() {
            if (callback != null) {
                callback.onScanFinished(true);
            }
        }
    };

    /**
     * The callback for the BLE scan results
     */
    private ScanCallback scanCallback = new ScanCallback() {
        // Used when the settings have a report delay. Each result in the batch goes through
        // connectDevice in order; once one matches and stops the scan, the later ones in the same
        // batch fail the scanning check.
        @Override
        public void onBatchScanResults(final List<ScanResult> results) {
            super.onBatchScanResults(results);
            for (ScanResult result : results) {
                connectDevice(result.getDevice(), false);
            }
        }

        // The delivery path for single results when no report delay is set.
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);

            connectDevice(result.getDevice(), false);
        }
    };

    /**
     * Posted by bondedScanTask after retryDelay to start the next scan cycle.
     */
    private Runnable scanBleTask = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "scanBleRunnable");
            startScan();
        }
    };

    /**
     * Stops the scan, tries the first bonded Accu-Chek device and schedules a new scan
     */
    private Runnable bondedScanTask = new Runnable() {
        @Override
        public void run() {
            // The scan is stopped before the bonded device is tried. Only the first bonded device
            // whose name starts with "Accu-Chek" is tried, and only passively.
            stopScan();
            Set<BluetoothDevice> devices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
            for(BluetoothDevice d: devices) {
                if (d.getName() != null && !d.getName().isEmpty() && d.getName().startsWith("Accu-Chek")) {
                    connectDevice(d, true);
                    break;
                }
            }
            // Posted after the bonded attempt even when that attempt started a sync and ran
            // stopScan, so scanning resumes retryDelay later; for example, 10 s of scanning, then
            // the bonded try, then a new scan at about 12 s.
            handler.postDelayed(scanBleTask, retryDelay);
        }
    };

    /**
     * The receiver for the bluetooth state change
     */
    private final BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // A missing extra reads as STATE_OFF, which falls to the default branch and changes
            // nothing.
            final int btState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                    BluetoothAdapter.STATE_OFF);

            // Scanning stops as soon as the adapter starts turning off and restarts once it is
            // fully on; all other states are ignored.
            switch (btState) {
                case BluetoothAdapter.STATE_TURNING_OFF:
                    stopScan();
                    break;
                case BluetoothAdapter.STATE_ON:
                    Log.d(TAG, "STATE_ON");
                    startScan();
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Starts the scan with the current settings and timeouts
     */
    void startScan() {
        Log.d(TAG, "scanBle");
        // Each check returns without notice: a disabled controller, Bluetooth off, no callback, or
        // either of the first two LocationPermissions entries not granted means no scan and no
        // scheduled retry. The cycle then resumes only through the state receiver or another call.
        if (!enabled) {
            return;
        }

        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            return;
        }

        if (callback == null) {
            return;
        }

        final String permissionCoarse = LocationPermissions.LOCATION_PERMISSIONS[0];
        final String permissionFine = LocationPermissions.LOCATION_PERMISSIONS[1];

        if (!PermissionUtils.hasPermission(callback.getContext(), permissionCoarse) ||
                !PermissionUtils.hasPermission(callback.getContext(), permissionFine)) {
            return;
        }
        // Restarting an active scan stops it first, and that also removes the pending runnables,
        // so only one bondedScanTask is queued at a time.
        if (scanning) {
            stopScan();
        }
        BluetoothLeScannerCompat.getScanner().startScan(scanFilters, scanSettings, scanCallback);
        scanning = true;

        // Every OneTouch device already paired with the manager is unpaired before the new
        // OneTouch scan, so each device found goes through pairing again in onDeviceFound.
        List<OneTouchDevice> deviceList = OneTouchDeviceManager.getInstance(App.getInstance().getAppContext()).getPairedDevices();
        for(OneTouchDevice d: deviceList) {
            OneTouchDeviceManager.getInstance(App.getInstance().getAppContext()).unpair(d);
        }

        // A fresh listener is made for each scan; stopScan removes the one stored here, but only
        // while scanning is true.
        oneTouchListener = new OneTouchDeviceManagerListener() {
            @Override
            public void onDeviceConnected(OneTouchDevice device) {

            }

            @Override
            public void onStateChanged(OneTouchDeviceManagerState state) {

            }

            @Override
            public void onDeviceFound(OneTouchDevice device) {

                // Each OneTouch device found is paired; everything else happens in the success
                // callback.
                OneTouchDeviceManager.getInstance(App.getInstance().getAppContext())
                        .pair(App.getInstance().getAppContext(), device, new CompletionListener<Void>() {

                            @Override
                            public void onSuccess(OneTouchDevice device) {

                                // When the secondary config exists, six glucose targets are
                                // written from its pre-meal, post-meal and average ranges. Each
                                // bound is cast to int, so a value of 70.9 is sent as 70.
                                UserObjectives user_objectives = AppState.getInstance().getSecondaryConfig();

                                if (user_objectives != null) {

                                    device.operations()
                                            .setBloodGlucoseTarget(App.getInstance().getAppContext(),
                                                    BloodGlucoseTargetType.BEFORE_MEAL_LOW,
                                                    (int) user_objectives.getPrefoodGlucose().getLow(),
                                                    new CompletionListener<Void>() {});

                                    device.operations()
                                            .setBloodGlucoseTarget(App.getInstance().getAppContext(),
                                                    BloodGlucoseTargetType.BEFORE_MEAL_HIGH,
                                                    (int) user_objectives.getPrefoodGlucose().getHigh(),
                                                    new CompletionListener<Void>() {});

                                    device.operations()
                                            .setBloodGlucoseTarget(App.getInstance().getAppContext(),
                                                    BloodGlucoseTargetType.AFTER_MEAL_LOW,
                                                    (int) user_objectives.getPostfoodGlucose().getLow(),
                                                    new CompletionListener<Void>() {});

                                    device.operations()
                                            .setBloodGlucoseTarget(App.getInstance().getAppContext(),
                                                    BloodGlucoseTargetType.AFTER_MEAL_HIGH,
                                                    (int) user_objectives.getPostfoodGlucose().getHigh(),
                                                    new CompletionListener<Void>() {});

                                    device.operations()
                                            .setBloodGlucoseTarget(App.getInstance().getAppContext(),
                                                    BloodGlucoseTargetType.LOW,
                                                    (int) user_objectives.getAvgGlucose().getLow(),
                                                    new CompletionListener<Void>() {
                                            });

                                    device.operations()
                                            .setBloodGlucoseTarget(App.getInstance().getAppContext(),
                                                    BloodGlucoseTargetType.HIGH,
                                                    (int) user_objectives.getAvgGlucose().getHigh(),
                                                    new CompletionListener<Void>() {});
                                }

                                // Null is passed for both range arguments of the record query; the
                                // handler below filters what comes back.
                                device.operations()
                                        .getBloodGlucoseRecords(App.getInstance().getAppContext(),
                                                null, null,
                                                new CompletionListener<BloodGlucoseRecordResponse>() {
                                                    @Override
                                                    public void onSuccess(OneTouchDevice device, BloodGlucoseRecordResponse response) {



                                                        // The cutoff is the date of the first stored record,
                                                        // in list order, whose measurement product id is
                                                        // 135; with no such record it stays 0 and every
                                                        // uncorrupted record qualifies. The same 135 tags
                                                        // each new record below.
                                                        long lastCreatedDate = 0L;
                                                        int glucoseProductID = 135;

                                                        for (DiabRecord profileValue : AppState.getInstance().getProfiles()) {
                                                            if(profileValue.getMeasurement() != null && profileValue.getMeasurement().getProduct() != null && profileValue.getMeasurement().getProduct().getId() == glucoseProductID) {

                                                                lastCreatedDate = profileValue.getDate().getTime();

                                                                break;
                                                            }
                                                        }
                                                        try {

                                                            ArrayList<DiabRecordToCreate> list = new ArrayList<>();

                                                            for(BloodGlucoseRecord record : response.getBloodGlucoseRecords()) {
                                                                if(!record.isCorrupted()) {
                                                                    // The default zone offset for that instant is
                                                                    // subtracted from the device time. At an offset of
                                                                    // +3,600,000 ms, a record at 10,000,000 ms becomes
                                                                    // 6,400,000 ms before the cutoff comparison.
                                                                    long date = record.getDate()
                                                                            - TimeZone.getDefault().getOffset(record.getDate());

                                                                    // Only records strictly newer than the cutoff are
                                                                    // kept, so one equal to it is skipped; corrupted
                                                                    // records were already skipped above.
                                                                    if (date > lastCreatedDate) {
                                                                        DiabRecordToCreate diabRecord = new DiabRecordToCreate();
                                                                        diabRecord.setDate(new Date(date));
                                                                        diabRecord.setGlycemia((float) record.getValue());

                                                                        diabRecord.setGlucoseProductId(glucoseProductID);
                                                                        diabRecord.resetMemo();
                                                                        list.add(diabRecord);
                                                                    }
                                                                }
                                                            }
                                                            if (!list.isEmpty()) {

                                                                // The upload is posted to the main looper, so the
                                                                // request is built on the main thread whichever
                                                                // thread delivered the response. Success fades out
                                                                // the dialog, and failure shows the error dialog.
                                                                final Handler handler_ = new Handler(Looper.getMainLooper());
                                                                handler_.post(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        new AddRecordsRequest(list,
                                                                                () -> {
                                                                                    DialogManager.obtainInstance().fadeOutAndDismiss();
                                                                                },
                                                                                (error) -> {
                                                                                    DialogManager.obtainInstance().showError();
                                                                                });
                                                                    }
                                                                });

                                                            }

                                                        } catch (Exception e) {

                                                            // Any exception while filtering or queuing is only
                                                            // logged, so the records of that response are not
                                                            // uploaded.
                                                            Log.d("MyAppTAG", "TaskController -> " + e);
                                                        }

                                                    }
                                                });
                            }
                        });
            }

            @Override
            public void onScanComplete(List<OneTouchDevice> devices, OneTouchError e) {

            }
        };

        // The listener is added after the BLE scan has started, and the OneTouch scan below then
        // runs alongside the BLE scan.
        OneTouchDeviceManager.getInstance(App.getInstance().getAppContext()).addListener(oneTouchListener);

        // -1 is passed to scanForDevices unchanged as the scan time.
        int scanTime = -1;

        OneTouchDeviceManager.getInstance(App.getInstance().getAppContext())
                .scanForDevices(App.getInstance().getAppContext(), scanTime);
        // Schedules the end of this scan period; bondedScanTask then stops scanning and queues the
        // next cycle.
        handler.postDelayed(bondedScanTask, scanPeriod);
    }

    /**
     * Stops the scan if it's running and removes the pending scan runnables
     */
    void stopScan() {

        // Once disabled, stopScan does nothing at all, which is why disable calls it before
        // clearing enabled.
        if (!enabled) {
            return;
        }
        // The scanner, the OneTouch scan and the OneTouch listener are torn down only while a scan
        // is marked as running; the queued runnables are removed whenever the controller is
        // enabled.
        if (scanning) {
            BluetoothLeScannerCompat.getScanner().stopScan(scanCallback);
            OneTouchDeviceManager.getInstance(App.getInstance().getAppContext()).cancelScanForDevices(App.getInstance().getAppContext());
            OneTouchDeviceManager.getInstance(App.getInstance().getAppContext()).removeListener(oneTouchListener);

        }

        handler.removeCallbacks(scanBleTask);
        handler.removeCallbacks(bondedScanTask);

        scanning = false;
    }

    /**
     * Disables this instance.
     */
    void disable() {
        // Order matters: the scan is stopped while enabled is still true, the receiver is
        // unregistered, and only then is the flag cleared, after which startScan and stopScan both
        // return at once.
        stopScan();
        if (registerStateReceiver && callback != null) {
            unregisterStateReceiver(callback.getContext());
        }
        enabled = false;

    }

    /**
     * If this instance is enabled or not.
     */
    private boolean enabled = true;

    /**
     * Reports whether disable has been called; within this class the flag only ever changes from
     * true to false.
     */
    boolean isEnabled2() {
        return enabled;
    }

    /**
     * The callback of this controller
     */
    private TaskCallback callback;

    /**
     * The handler that is used to post the runnables
     */
    private Handler handler;

    /**
     * Whether the bluetooth state receiver is enabled
     */
    private boolean registerStateReceiver;

}
