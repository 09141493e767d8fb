package com.fenvevik.devicesync.model;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.text.TextUtils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.getkeepsafe.relinker.ReLinker;
import com.fenvevik.devicesync.analytics.enums.AnalyticsEventLabel;
import com.fenvevik.devicesync.communication.BloodGlucoseRecordsReader;
import com.fenvevik.devicesync.communication.ClockWriter;
import com.fenvevik.devicesync.communication.ConnectionMonitor;
import com.fenvevik.devicesync.communication.DeviceInfoReader;
import com.fenvevik.devicesync.communication.DeviceScanWorker;
import com.fenvevik.devicesync.communication.LeScanner;
import com.fenvevik.devicesync.communication.RecordCountReader;
import com.fenvevik.devicesync.communication.TargetRangeWriter;
import com.fenvevik.devicesync.config.Brand;
import com.fenvevik.devicesync.enumeration.BloodGlucoseTargetType;
import com.fenvevik.devicesync.enumeration.BloodGlucoseTestType;
import com.fenvevik.devicesync.enumeration.OneTouchDeviceManagerState;
import com.fenvevik.devicesync.enumeration.OneTouchError;
import com.fenvevik.devicesync.enumeration.OneTouchLogLevel;
import com.fenvevik.devicesync.licensing.LicenseManager;
import com.fenvevik.devicesync.listener.DeviceListener;
import com.fenvevik.devicesync.listener.OneTouchDeviceManagerListener;
import com.fenvevik.devicesync.listener.OperationCallback;
import com.fenvevik.devicesync.logging.SyncLogger;
import com.fenvevik.devicesync.operation.BloodGlucoseReadRequest;
import com.fenvevik.devicesync.operation.ClockWriteRequest;
import com.fenvevik.devicesync.operation.DeviceInfoRequest;
import com.fenvevik.devicesync.operation.OperationStatus;
import com.fenvevik.devicesync.operation.Request;
import com.fenvevik.devicesync.operation.TargetRangeWriteRequest;
import com.fenvevik.devicesync.receiver.BluetoothStateReceiver;
import com.fenvevik.devicesync.tracking.AnalyticsTracker;
import com.fenvevik.devicesync.util.AnalyticsPrefs;
import com.fenvevik.devicesync.util.AppVersionUtil;
import com.fenvevik.devicesync.util.BuildInfo;
import com.fenvevik.devicesync.util.ByteUtil;
import com.fenvevik.devicesync.util.DateFormatUtil;
import com.fenvevik.devicesync.util.EnumLabels;
import com.fenvevik.devicesync.util.TimeUtil;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.TreeSet;

/**
 * Provides access to the OneTouch Devices that are paired and provides access to the paired
 * devices.
 *
 */
public abstract class OneTouchBaseDeviceManager {
    // Shared preference key and Object mapper constants
    private static final String AUTO_CLOCK_SYNC_PREFERENCE = "AUTO_CLOCK_SYNC_PREFERENCE";
    private static final String PAIRED_DEVICES = "PAIRED_DEVICES";
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    // Static limits on the number of records available on the meter.
    public static final int REFLECT_DEVICE_MAX_RECORD_COUNT = 750;
    public static final int MAX_EVENT_TAGS_SUPPORTED_ON_METER = 5;

    // Set high and low bloodglucose CONFIGURABLE target limits, beyond these values the meter will
    // not be able to set them
    private static final int BLOOD_GLUCOSE_TARGET_MIN = 60; // mg/dL
    private static final int BLOOD_GLUCOSE_TARGET_MAX = 300; // mg/dL

    public static Map<String, BluetoothGatt> mPairedDevices;

    private OneTouchDeviceManagerState mState;
    private BluetoothAdapter mBluetoothAdapter;
    private SharedPreferences mAutoClockSyncSharedPreferences;
    private SharedPreferences mPairedDevicesSharedPreferences;

    private LeScanner mOneTouchScanCallback;
    private DeviceScanWorker mDiscoveringWorker;

    private final List<OneTouchDeviceManagerListener> mListeners = new ArrayList<>();

    /**
     * Stack of the requested OneTouch device operations. The operation on top of the stack is
     * executed next.
     */
    protected final Stack<Request> mOperationStack = new Stack<>();

    public OneTouchBaseDeviceManager() {

    }

    /**
     * Creates device manager using the provided relative context. Handles initialization of BLE and
     * BLE support checks.
     *
     */
    protected OneTouchBaseDeviceManager(final Context context) {
        // The natives (licence validator, log writer) are Java classes now: nothing to load.
        this(context, false);
    }

    /**
     * Creates device manager using the provided relative context. Handles initialization of BLE and
     * BLE support checks.
     *
     * @param loadLibraries if true then libraries will be loaded.
     */
    protected OneTouchBaseDeviceManager(final Context context, final boolean loadLibraries) {
        final Context appContext = context.getApplicationContext();

        // When false, no native library is loaded here.
        if (loadLibraries) {
            loadNativeLibraries(appContext);
        }

        // Setup the Preferences
        mAutoClockSyncSharedPreferences = appContext.getSharedPreferences(
                AUTO_CLOCK_SYNC_PREFERENCE,
                Context.MODE_PRIVATE);

        mPairedDevicesSharedPreferences = appContext.getSharedPreferences(
                PAIRED_DEVICES,
                Context.MODE_PRIVATE);

        // Check to see that Bluetooth LE is supported on this device.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Initial state: no adapter or no BLE feature gives BLUETOOTH_NOT_SUPPORTED, a disabled
        // adapter gives BLUETOOTH_OFF, and anything else gives READY. Later changes come only
        // through serviceIsReady and the adapter state receiver.
        if (mBluetoothAdapter == null || !context.getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            mState = OneTouchDeviceManagerState.BLUETOOTH_NOT_SUPPORTED;
        } else if (!mBluetoothAdapter.isEnabled()) {
            mState = OneTouchDeviceManagerState.BLUETOOTH_OFF;
        } else {
            mState = OneTouchDeviceManagerState.READY;
        }

        // Adapter on/off broadcasts are subscribed only when BLE exists.
        if (mState != OneTouchDeviceManagerState.BLUETOOTH_NOT_SUPPORTED) {
            subscribeForBluetoothChanges(appContext);
        }

        if (BuildInfo.isEnabled()) {
            // Check for new app version
            AppVersionUtil.checkAppVersion(context);

            // check license
            LicenseManager.getInstance(context).checkLicense();

            AnalyticsTracker.getInstance(context).sendAppInfo();
            AnalyticsTracker.getInstance(context).uploadEvents();
            AnalyticsTracker.getInstance(context)
                    .trackEvent(AnalyticsEventLabel.BLUETOOTH_MANAGER_STATE, EnumLabels.managerStateLabel(mState));
        }

        // register broadcast receiver
        final BluetoothStateReceiver receiver = new BluetoothStateReceiver();
        receiver.setListener(new DeviceListener() {
            @Override
            public void onDeviceDiscovered(BluetoothDevice device) {
                // Paired devices are matched to the broadcast's MAC address ignoring case.
                for (OneTouchDevice originalDevice : getPairedDevices()) {
                    if (originalDevice.getIdentifier().equalsIgnoreCase(device.getAddress())) {
                        for (final OneTouchDeviceManagerListener listener : mListeners) {
                            // The connection monitor is reset once per listener, not once per
                            // device. With no listeners it is not reset at all.
                            ConnectionMonitor.getInstance(appContext).reset();
                            listener.onDeviceConnected(originalDevice);
                        }
                    }
                }
            }

            @Override
            public void onDeviceConnected(BluetoothDevice device) {
                for (OneTouchDevice originalDevice : getPairedDevices()) {
                    if (originalDevice.getIdentifier().equalsIgnoreCase(device.getAddress())) {
                        for (final OneTouchDeviceManagerListener listener : mListeners) {
                            // One connection-time event is logged per registered listener.
                            AnalyticsTracker.getInstance(context)
                                    .trackEvent(AnalyticsEventLabel.METER_CONNECTION_TIME,
                                            DateFormatUtil.getCurrentTimestamp());
                            listener.onDeviceConnected(originalDevice);
                        }
                    }
                }

            }

            @Override
            public void onDeviceDisconnected(BluetoothDevice device) {
            }

            @Override
            public void onReady() {
                AnalyticsTracker.getInstance(context)
                        .trackEvent(AnalyticsEventLabel.METER_DISCONNECTION_TIME,
                                DateFormatUtil.getCurrentTimestamp());
            }
        });

        appContext.registerReceiver(receiver,
                new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));

        appContext.registerReceiver(receiver,
                new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED));

        appContext.registerReceiver(receiver,
                new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED));

        appContext.registerReceiver(receiver,
                new IntentFilter(BluetoothDevice.ACTION_FOUND));

        mPairedDevices = new HashMap<>();
    }

    /**
     * Add a listener that receives updates on the state of the Generic OneTouch device
     * manager as well as notifications of devices found during scan
     * and OneTouch Rest API requests.
     *
     * @param listener A OneTouchDeviceManagerListener
     */
    public void addListener(final OneTouchDeviceManagerListener listener) {
        // A listener equal to one already added is ignored, so each listener is notified once per
        // event.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    // Checks that a blood glucose target value lies within the configurable limits.
    private boolean bloodGlucoseValueIsValid(int bgTargetValue) {
        return bgTargetValue >= BLOOD_GLUCOSE_TARGET_MIN && bgTargetValue <= BLOOD_GLUCOSE_TARGET_MAX;
    }

    /**
     * Cancel a currently active device scan. Device discovery is an expensive
     * operation and it is recommended that you cancel an active device scan
     * as soon as you find the desired device.
     *
     * @param context Context used to operate this method.
     */
    public void cancelScanForDevices(final Context context) {
        // Does nothing until a scan has been started once. The references are kept afterwards, so
        // repeat calls stop the scan and report again. Listeners receive the worker's collected
        // devices with null as the second argument.
        if (mOneTouchScanCallback != null && mDiscoveringWorker != null) {
            final Context appContext = context.getApplicationContext();
            if (serviceIsReady(appContext)) {
                mBluetoothAdapter.stopLeScan(mOneTouchScanCallback);
                mDiscoveringWorker.stop();

                // Since device discovery does not care if the manager is in a
                // busy state this notification does not check whether the manager is ready or busy before being notified.
                for (OneTouchDeviceManagerListener listener : mListeners) {
                    listener.onScanComplete(mDiscoveringWorker.getDevices(), null);
                }
            }
        }
    }

    /**
     * Executes the operation on top of the stack, unless the stack is empty or another
     * operation is still in progress.
     */
    protected synchronized void executeOperation() {
        // Newer requests are pushed on top, so the most recently queued request runs first.
        // Nothing starts while any request in the stack is IN_PROGRESS, even one buried under
        // newer pushes.
        if (!mOperationStack.isEmpty() && !serviceIsBusy()) {
            final Request operation = mOperationStack.peek();
            final OneTouchDevice device = operation.getDevice();
            // A request for an unpaired device fails at once and the next one is tried. Pairing is
            // re-read from preferences on every call.
            if (!isPaired(device)) {
                operation.getListener().onFailure(OneTouchError.DEVICE_NOT_PAIRED);
                popStackAndExecuteNext(operation);
                return;
            }
            // Marking IN_PROGRESS before dispatch makes the executeOperation calls triggered by
            // new pushes return without starting a second request.
            operation.setState(OperationStatus.IN_PROGRESS);
            // Each branch must end the request exactly once: a worker calls this callback, a break
            // reaches the call at the bottom, or popStackAndExecuteNext is called directly. If
            // that never happens, the busy check blocks every later request.
            final OperationCallback callback = new OperationCallback() {
                @Override
                public void onOperationComplete() {
                    popStackAndExecuteNext(operation);
                }
            };
            final Context context = operation.getContext();
            // A request without a context is dropped and its listener is never notified.
            if (context == null) {
                popStackAndExecuteNext(operation);
                return;
            }
            // Branches that return hand completion to a worker. Branches that break have already
            // reported a failure and fall through to callback.onOperationComplete at the end.
            switch (operation.getType()) {
                case READING_INFO:
                    new DeviceInfoReader(context,
                            new CompletionNotifier(((DeviceInfoRequest) operation).getListener(), context),
                            device, getAutoClockSync()).execute(callback);
                    return;
                case WRITING_CLOCK: {
                    final ClockWriteRequest clockRequest = (ClockWriteRequest) operation;
                    // An invalid time never reaches the meter. It fails with INVALID_PARAMETER and
                    // completes at the bottom.
                    if (TimeUtil.isWithinEpochRange(clockRequest.getClockTime())) {
                        new ClockWriter(context, new CompletionNotifier(clockRequest.getListener(), context),
                                device, clockRequest.getClockTime()).execute(callback);
                        return;
                    }
                    clockRequest.getListener().onFailure(OneTouchError.INVALID_PARAMETER);
                    break;
                }
                case WRITING_TARGET_RANGE: {
                    final TargetRangeWriteRequest rangeRequest = (TargetRangeWriteRequest) operation;
                    switch (rangeRequest.getTargetType()) {
                        case LOW:
                        case BEFORE_MEAL_LOW:
                        case AFTER_MEAL_LOW:
                            // First check by target kind. Low targets must be 60–110 mg/dL and
                            // high targets 90–300 mg/dL, both inclusive. For example,
                            // BEFORE_MEAL_LOW 55 or HIGH 85 fails here. Types not listed skip
                            // straight to the second check.
                            if (rangeRequest.getTargetValue().intValue() >= 60
                                    && rangeRequest.getTargetValue().intValue() <= 110) {
                                break;
                            }
                            rangeRequest.getListener().onFailure(OneTouchError.INVALID_PARAMETER);
                            // This branch returns, so it must complete the request itself instead
                            // of falling to the bottom.
                            callback.onOperationComplete();
                            return;
                        case HIGH:
                        case AFTER_MEAL_HIGH:
                        case BEFORE_MEAL_HIGH:
                            if (rangeRequest.getTargetValue().intValue() >= 90
                                    && rangeRequest.getTargetValue().intValue() <= 300) {
                                break;
                            }
                            rangeRequest.getListener().onFailure(OneTouchError.INVALID_PARAMETER);
                            callback.onOperationComplete();
                            return;
                        default:
                            break;
                    }
                    // Only Reflect meters support the meal specific target types.
                    if (!device.getType().isReflectMeter()
                            && rangeRequest.getTargetType() != BloodGlucoseTargetType.LOW
                            && rangeRequest.getTargetType() != BloodGlucoseTargetType.HIGH
                            || !bloodGlucoseValueIsValid(rangeRequest.getTargetValue())) {
                        // Reached when a meal-specific type targets a non-Reflect meter, or when
                        // the value lies outside 60–300. Since && binds before ||, the range test
                        // applies to every meter type. For example, BEFORE_MEAL_HIGH 200 fails on
                        // a non-Reflect meter but passes on a Reflect one.
                        rangeRequest.getListener().onFailure(OneTouchError.INVALID_PARAMETER);
                        break;
                    }
                    new TargetRangeWriter(context, new CompletionNotifier(rangeRequest.getListener(), context),
                            device, rangeRequest.getTargetType(), rangeRequest.getTargetValue()).execute(callback);
                    return;
                }
                case READING_BLOOD_GLUCOSE: {
                    final BloodGlucoseReadRequest readRequest = (BloodGlucoseReadRequest) operation;
                    final CompletionListener requestListener = readRequest.getListener();
                    // Shares the record count read from the meter with the listeners below.
                    final RecordCountReader.RecordCount[] recordCount = new RecordCountReader.RecordCount[1];

                    // Reads the remaining records starting from the anchor of the first record received.
                    final CompletionListener anchorListener = new CompletionListener<BloodGlucoseRecordResponse>() {
                        @Override
                        public void onSuccess(OneTouchDevice meterDevice, BloodGlucoseRecordResponse response) {
                            // The anchor comes from the first record of the first pass. It is -1
                            // when that pass returned no records, so the second pass is then built
                            // exactly as on failure.
                            final int anchor = response.getBloodGlucoseRecords() != null
                                    && !response.getBloodGlucoseRecords().isEmpty()
                                    ? ((BloodGlucoseRecord) response.getBloodGlucoseRecords().get(0)).getAnchor()
                                    : -1;
                            new BloodGlucoseRecordsReader(context, new CompletionNotifier(requestListener, context),
                                    meterDevice, recordCount[0], readRequest.getReadingCount(),
                                    readRequest.getTestType(), getAutoClockSync(), false, anchor).execute(callback);
                        }

                        @Override
                        public void onFailure(OneTouchError error) {
                            // A failed first pass still starts a second read with anchor -1. The
                            // first error is never passed to the caller.
                            new BloodGlucoseRecordsReader(context, new CompletionNotifier(requestListener, context),
                                    device, recordCount[0], readRequest.getReadingCount(),
                                    readRequest.getTestType(), getAutoClockSync(), false, -1).execute(callback);
                        }
                    };

                    // The count is read first. This listener stores it in recordCount[0] before
                    // building any records reader, so anchorListener always finds it set. The
                    // one-element array lets listeners declared before the count exists see it
                    // later.
                    final CompletionListener countListener = new CompletionListener<RecordCountReader.RecordCount>() {
                        @Override
                        public void onSuccess(OneTouchDevice meterDevice, RecordCountReader.RecordCount count) {
                            recordCount[0] = count;
                            final int latestSequence = count.getLatestSequence();
                            // A null readingCount skips these checks. With latestSequence 120: a
                            // readingCount of 130 or -5 fails with INVALID_PARAMETER, and 120
                            // succeeds at once with no records and 120 as the sequence. A
                            // readingCount of 0 never arrives here, because
                            // onGlucoseRecordsRequested turns it into null.
                            if (readRequest.getReadingCount() != null) {
                                final Integer readingCount = readRequest.getReadingCount();
                                if (readingCount.intValue() > latestSequence || readingCount.intValue() <= 0) {
                                    requestListener.onFailure(OneTouchError.INVALID_PARAMETER);
                                    // These exits never start a records reader, so they pop the
                                    // stack themselves instead of relying on callback.
                                    popStackAndExecuteNext(operation);
                                    return;
                                }
                                if (latestSequence == readingCount.intValue()) {
                                    // The caller receives both onSuccess overloads, in this order.
                                    requestListener.onSuccess(meterDevice);
                                    requestListener.onSuccess(meterDevice,
                                            new BloodGlucoseRecordResponse(new ArrayList<>(), latestSequence));
                                    popStackAndExecuteNext(operation);
                                    return;
                                }
                            }
                            final BloodGlucoseRecordsReader reader;
                            // A Reflect meter holding exactly 750 records is read in two passes.
                            // The first pass (flag true) reports to anchorListener, which starts
                            // the second pass from the anchor it got back. Any other meter or
                            // count is read in one pass that reports straight to the caller.
                            if (meterDevice.getType().isReflectMeter()
                                    && count.getRecordCount() == REFLECT_DEVICE_MAX_RECORD_COUNT) {
                                reader = new BloodGlucoseRecordsReader(context,
                                        new CompletionNotifier(anchorListener, context), meterDevice, count,
                                        readRequest.getReadingCount(), readRequest.getTestType(),
                                        getAutoClockSync(), true, -1);
                            } else {
                                reader = new BloodGlucoseRecordsReader(context,
                                        new CompletionNotifier(requestListener, context), meterDevice, count,
                                        readRequest.getReadingCount(), readRequest.getTestType(),
                                        getAutoClockSync(), false, -1);
                            }
                            reader.execute(callback);
                        }

                        @Override
                        public void onFailure(OneTouchError error) {
                            requestListener.onFailure(error);
                            popStackAndExecuteNext(operation);
                        }
                    };
                    // The count reader gets no OperationCallback. The request ends only through
                    // countListener, either via a records reader's callback or a direct
                    // popStackAndExecuteNext.
                    new RecordCountReader(context, new CompletionNotifier(countListener, context), device)
                            .execute(null);
                    return;
                }
                default:
                    // Request types not handled here go to the subclass. It must call callback
                    // when done, or every later request stays blocked.
                    executeOperation(operation, context, device, callback);
                    return;
            }
            callback.onOperationComplete();
        }
    }

    /**
     * Executes an operation that is not handled by this base class. The callback must be
     * notified once the operation is finished.
     *
     * @param operation the operation to execute
     * @param context   context of the operation
     * @param device    the paired device the operation targets
     * @param callback  notified when the operation is finished
     */
    protected abstract void executeOperation(final Request operation, final Context context,
                                             final OneTouchDevice device,
                                             final OperationCallback callback);

    /**
     * Returns auto clock sync is active.
     */
    public boolean getAutoClockSync() {
        // Returns false when the preference has never been set.
        return mAutoClockSyncSharedPreferences.getBoolean(AUTO_CLOCK_SYNC_PREFERENCE, false);
    }

    List<OneTouchDeviceManagerListener> getListeners() {
        return mListeners;
    }

    /**
     * Returns the current state of the OneTouch system.
     */
    public OneTouchDeviceManagerState getManagerState() {
        return mState;
    }

    /**
     * Returns a list of devices that have been paired with this Generic OneTouch device
     */
    public List<OneTouchDevice> getPairedDevices() {
        // Returns a fresh copy read from preferences. Changing the list does not change what is
        // stored.
        return new ArrayList<OneTouchDevice>(getPersistedDevices());
    }

    void onDeviceInfoRequested(final OneTouchDevice device, final Context context,
                               final CompletionListener<OneTouchDeviceInfo> listener) {
        mOperationStack.push(new DeviceInfoRequest(context, device, listener));
        executeOperation();
    }

    void onGlucoseRecordsRequested(final OneTouchDevice device, final Context context,
                                   Integer readingCount, final BloodGlucoseTestType testType,
                                   final CompletionListener<BloodGlucoseRecordResponse> listener) {
        // Zero is treated as no count given. Without this, the count check would reject it as
        // INVALID_PARAMETER.
        if (readingCount != null && readingCount == 0) {
            readingCount = null;
        }

        mOperationStack.push(new BloodGlucoseReadRequest(context, device, listener, readingCount,
                testType));
        executeOperation();
    }

    void onWriteClockRequested(final OneTouchDevice device, final Context context, final Long clockTime,
                               final CompletionListener<Void> listener) {
        mOperationStack.push(new ClockWriteRequest(context, device, listener, clockTime));
        executeOperation();
    }

    void onWriteTargetRangeRequested(final OneTouchDevice device, final Context context,
                                    final BloodGlucoseTargetType targetType,
                                    final Integer targetValue,
                                    final CompletionListener<Integer> listener) {

        // The target type is saved before queuing, so it is stored even when the write is later
        // rejected.
        AnalyticsPrefs.saveString(context, "BG_TARGET_RANGE", targetType.toString());
        mOperationStack.push(new TargetRangeWriteRequest(context, device, listener, targetType,
                targetValue));
        executeOperation();
    }

    /**
     * Initiate a pairing request for the specified device. Once paired
     * the Android component will persist the pairing. To remove a pairing see
     * the {@link #unpair unpair} method.
     * <p/>
     * Devices that support Out of Band Pairing will use that by default. To pair with devices that
     * do not need to have Out of Band pairing, see
     * {@link #pair(android.content.Context,  com.fenvevik.devicesync.model.OneTouchDevice, com.fenvevik.devicesync.model.CompletionListener, boolean)}
     *
     * @param context  Context used to execute this method.
     * @param device   A one touch device that was discovered during scan.
     * @param callback Listener for the result of the pair request.
     */
    public void pair(final Context context, final OneTouchDevice device,
                     final CompletionListener<Void> callback) {
        // This overload always passes true, so it bonds with createBond and never tries the
        // out-of-band path.
        pair(context, device, callback, true);
    }

    /**
     * Initiate a pairing request for the specified device. Once paired
     * the Android component will persist the pairing. To remove a pairing see
     * the {@link #unpair unpair} method.
     * <p/>
     * Devices that support Out of Band Pairing will use that by default. To pair with devices that
     * do not need to have Out of Band pairing, see
     * {@link #pair(android.content.Context,  com.fenvevik.devicesync.model.OneTouchDevice, com.fenvevik.devicesync.model.CompletionListener, boolean)}
     * <p/>
     * This method is available to accommodate pairing with devices that do not
     * support Out of Band Pairing.
     *
     * @param context    Context used to execute this method.
     * @param device     A one touch device that was discovered during scan.
     * @param callback   Listener for the result of the pair request.
     * @param useBondDefault {@code true} will use Android default pairing mechanism. {@code false}
     *                   will attempt to use the Android API 18+ Out of Band pairing mechanm
     */
    protected void pair(final Context context, final OneTouchDevice device,
                        final CompletionListener<Void> callback, final boolean useBondDefault) {
        if (serviceIsReady(context)) {
            // Check to see if already paired if so return success
            final BluetoothDevice remoteDevice = mBluetoothAdapter.getRemoteDevice(
                    device.getIdentifier());

            if (remoteDevice != null) {
                // An existing bond is only persisted and reported; no bonding is started.
                if (remoteDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
                    AnalyticsTracker.getInstance(context)
                            .trackEvent(AnalyticsEventLabel.METER_TYPE, EnumLabels.deviceTypeLabel(device.mOneTouchDeviceType));
                    savePairedDevice(device); // Already paired, just persist
                    callback.onSuccess(device);
                } else {
                    // A new receiver is created for each pairing attempt. A disconnect broadcast
                    // counts as success and persists the device, while onReady counts as failure.
                    // Either way the receiver unregisters itself, and that single
                    // unregisterReceiver call removes all four registrations below.
                    final BluetoothStateReceiver receiver = new BluetoothStateReceiver();

                    receiver.setListener(new DeviceListener() {
                        @Override
                        public void onDeviceDiscovered(BluetoothDevice bluetoothDevice) {
                        }

                        @Override
                        public void onDeviceConnected(BluetoothDevice bluetoothDevice) {
                        }

                        @Override
                        public void onDeviceDisconnected(BluetoothDevice bluetoothDevice) {
                            // Unregistering first stops later broadcasts from reporting this
                            // attempt a second time.
                            context.unregisterReceiver(receiver);
                            savePairedDevice(device);
                            AnalyticsTracker.getInstance(context)
                                    .trackEvent(AnalyticsEventLabel.METER_TYPE, EnumLabels.deviceTypeLabel(device.mOneTouchDeviceType));
                            callback.onSuccess(device);
                        }

                        @Override
                        public void onReady() {
                            context.unregisterReceiver(receiver);

                            callback.onFailure(OneTouchError.OPERATION_FAILED);

                            AnalyticsTracker.getInstance(context)
                                    .trackEvent(AnalyticsEventLabel.ERROR, EnumLabels.oneTouchErrorLabel(OneTouchError.OPERATION_FAILED));
                        }
                    });

                    context.registerReceiver(receiver,
                            new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));

                    context.registerReceiver(receiver,
                            new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED));

                    context.registerReceiver(receiver,
                            new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED));

                    context.registerReceiver(receiver,
                            new IntentFilter(BluetoothDevice.ACTION_FOUND));

                    // Pair using Android default pairing mechanism.
                    if (useBondDefault) {
                        remoteDevice.createBond();
                    } else {
                        // Devices that support Out of Band Pairing will use that by default.
                        try {
                            // The out-of-band bond is looked up by name at runtime. Any failure in
                            // lookup or invocation falls back to createBond below.
                            final Class<?> bluetoothDeviceClass = Class
                                    .forName("android.bluetooth.BluetoothDevice");

                            final Class<?> oobDataClass = Class.forName("android.bluetooth.OobData");

                            final Constructor<?> deviceDataConstructor = oobDataClass
                                    .getConstructor();

                            final Method tkSetter = oobDataClass
                                    .getMethod("setSecurityManagerTk", byte[].class);

                            final Method createOobBond = bluetoothDeviceClass
                                    .getMethod("createBondOutOfBand", Integer.TYPE,
                                            tkSetter.getDeclaringClass());

                            final Object oobData = deviceDataConstructor.newInstance();

                            // The key comes from the device's scan data via ByteUtil and is not
                            // interpreted here.
                            tkSetter.invoke(oobData, ByteUtil.decryptOobKey(device.getScanData()));

                            // NOTE: 'transport' is hidden in the bond method so we hard code it to
                            // 'BluetoothDevice.TRANSPORT_AUTO' (0).
                            createOobBond.invoke(remoteDevice, 0, oobData);
                        } catch (Exception ex) {
                            // If the Out of Band mechanism fails we will simply use the default
                            // Android pairing technique.
                            remoteDevice.createBond();
                        }
                    }
                }
            } else {
                callback.onFailure(OneTouchError.FAILED_TO_CONNECT);
            }
        } else {
            // When Bluetooth is off or unsupported, serviceIsReady has already notified listeners
            // of the new state before this failure.
            callback.onFailure(OneTouchError.FAILED_TO_CONNECT);
        }
    }

    // Clean up after the operation and execute the next one on the stack.
    protected void popStackAndExecuteNext(final Request operation) {
        // Removes the request wherever it sits instead of popping, because newer requests may have
        // been pushed on top while this one ran. It also covers requests that fail before they
        // start.
        mOperationStack.remove(operation);
        executeOperation();
    }

    /**
     * Remove a listener that receives updates on the state of the Generic OneTouch device
     * manager as well as notifications of devices found during scan
     * and OneTouch Rest API requests.
     *
     * @param listener A OneTouchDeviceManagerListener
     */
    public void removeListener(final OneTouchDeviceManagerListener listener) {
        for (final OneTouchDeviceManagerListener mListener : mListeners) {
            // Breaking right after the removal keeps the for-each from advancing a modified list.
            // Only the first equal listener is removed.
            if (mListener.equals(listener)) {
                mListeners.remove(mListener);
                break;
            }
        }
    }

    void savePairedDevice(final OneTouchDevice device) {
        // This reads, modifies and writes the stored list. A device that compares equal to a
        // stored one leaves the set unchanged, because TreeSet keeps the existing element.
        final TreeSet<OneTouchDevice> persistedDevices = getPersistedDevices();
        persistedDevices.add(device);
        savePairedDevices(persistedDevices);
    }

    /**
     * Persists the supplied set of paired devices, replacing the previously
     * persisted devices.
     *
     * @param devices the new list of devices to remember
     */
    public void savePairedDevices(final TreeSet<OneTouchDevice> devices) {
        try {
            // Stored as a JSON array that replaces the whole previous value. A serialization error
            // leaves the old value in place.
            final String json = OBJECT_MAPPER.writeValueAsString(new ArrayList<OneTouchDevice>(devices));
            mPairedDevicesSharedPreferences.edit().putString(PAIRED_DEVICES, json).apply();
        } catch (final JsonProcessingException jpe) {
            // Do nothing, as this tree contains POJOs it shouldn't really happen
        }
    }

    /**
     * Starts device discovery. Devices that are not yet paired are reported to the
     * listeners as they are found. If a timeout is given, the scan is cancelled after it.
     *
     * @param context Context used to operate this method.
     */
    public void scanForDevices(final Context context, final long scanTimeout) {
        final Context appContext = context.getApplicationContext();

        // Devices already paired are filtered out per scan result, reading preferences each time.
        if (serviceIsReady(context)) {
            mDiscoveringWorker = new DeviceScanWorker(appContext,
                    new DeviceScanWorker.DeviceFoundCallback() {
                        @Override
                        public void onDeviceFound(final OneTouchDevice device) {
                            // publish found peripheral devices.
                            for (final OneTouchDeviceManagerListener listener : mListeners) {
                                listener.onDeviceFound(device);
                            }
                        }
                    });

            if (mOneTouchScanCallback != null) {
                mBluetoothAdapter.stopLeScan(mOneTouchScanCallback);
            }
            mOneTouchScanCallback = new LeScanner(appContext);
            mOneTouchScanCallback.setCallback(new LeScanner.LeScanCallback() {
                @Override
                public void onLeScan(final LeScanResult scanResult) {
                    // Skip devices that are already paired.
                    final TreeSet<OneTouchDevice> persisted = getPersistedDevices();
                    boolean isNew = true;
                    for (final OneTouchDevice discovered : persisted) {
                        // This is an exact, case-sensitive match on the MAC address, unlike the
                        // match in the constructor's receiver.
                        if (discovered.getIdentifier().equals(scanResult.getDevice().getAddress())) {
                            isNew = false;
                            break;
                        }
                    }

                    if (isNew) {
                        mDiscoveringWorker.handleScanResult(scanResult);
                    }
                }
            });

            mBluetoothAdapter.startLeScan(mOneTouchScanCallback);

            // If a timeout was specified then create a timeout that will terminate the scan.
            if (scanTimeout > 0) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        cancelScanForDevices(appContext);
                    }
                }, scanTimeout);
            }
        } else {
            // cancelScanForDevices checks readiness again, so listeners may get the state change
            // twice. A previous scan is stopped only if Bluetooth is ready by then.
            cancelScanForDevices(appContext);
        }
    }

    /**
     * Set automatic clock sync. Auto clock sync defaults to false.
     *
     * @param autoClockSync If <code>true</code>, tells the Android component to
     *                      automatically sync the clock of the OneTouch Device
     *                      to system time of the Android phone. If <code>false</code> this
     *                      will not happen.
     */
    public void setAutoClockSync(boolean autoClockSync) {
        // Store the supplied value in shared preferences
        mAutoClockSyncSharedPreferences.edit()
                .putBoolean(AUTO_CLOCK_SYNC_PREFERENCE, autoClockSync).apply();
    }

    /**
     * Updates the configured OneTouch library log level within the provided
     * context.
     *
     * @param context  Context to apply the log level to
     * @param logLevel Log Level to apply to the OneTouch library.
     */
    public void setLogLevel(final Context context, final OneTouchLogLevel logLevel) {
        SyncLogger.getInstance().setLogLevel(context, logLevel);
    }

    /**
     * Remove the specified device from the list of persisted paired devices.
     *
     * @param device the device to stored persisted pairing information for
     */
    public void unpair(final OneTouchDevice device) {
        final TreeSet<OneTouchDevice> persistedDevices = getPersistedDevices();
        for (final OneTouchDevice persistedDevice : persistedDevices) {
            // Devices are matched by serial number, not identifier, and only the first match is
            // removed. Breaking right after the removal keeps the iterator from being used again.
            if (persistedDevice.getSerialNumber().equals(device.getSerialNumber())) {
                persistedDevices.remove(persistedDevice);
                break;
            }
        }
        // The set is written back even when nothing matched.
        savePairedDevices(persistedDevices);
    }

    private TreeSet<OneTouchDevice> getPersistedDevices() {
        List<OneTouchDevice> persistedDevices = new ArrayList<OneTouchDevice>();

        // Missing, empty or unparseable data yields an empty set. Duplicates and order follow
        // OneTouchDevice's comparison in the TreeSet.
        String serializedDevices = mPairedDevicesSharedPreferences.getString(PAIRED_DEVICES, null);

        if (!TextUtils.isEmpty(serializedDevices)) {
            try {
                persistedDevices = OBJECT_MAPPER.readValue(serializedDevices, new TypeReference<List<OneTouchDevice>>() {});
            } catch (IOException e) {
                // do nothing. return an empty list
            }
        }

        return new TreeSet<>(persistedDevices);
    }

    // Determines is the supplied device is paired.
    private boolean isPaired(final OneTouchDevice oneTouchDevice) {
        final List<OneTouchDevice> pairedDevices = getPairedDevices();

        for (final OneTouchDevice device : pairedDevices) {
            // Identifiers are compared exactly, so case differences count as a different device.
            if (device.getIdentifier().equals(oneTouchDevice.getIdentifier())) {
                return true;
            }
        }
        return false;
    }

    /*************************************************************************************
     * Native libraries ******************************************************************
     *************************************************************************************/
    private void loadNativeLibraries(final Context context) {
        // These libraries load in this order, before the rest of the constructor runs.
        ReLinker.loadLibrary(context, "string");
        ReLinker.loadLibrary(context, Brand.LICENSE_NATIVE_LIBRARY.getLibraryName());
        ReLinker.loadLibrary(context, Brand.LOGGING_NATIVE_LIBRARY.getLibraryName());
    }

    /**
     * The state is stored before listeners are told, so a listener that calls getManagerState sees
     * the new value.
     */
    private void notifyObserversWithChangedState(final OneTouchDeviceManagerState state) {
        mState = state;
        for (OneTouchDeviceManagerListener listener : mListeners) {
            listener.onStateChanged(state);
        }
    }

    /**
     * Returns {@code true} if the service is busy processing requests, otherwise returns {@code
     * false}.
     */
    private boolean serviceIsBusy() {
        // The whole stack is scanned because the running request can sit below requests pushed
        // after it started.
        for (Request r : mOperationStack) {
            if (r.getState() == OperationStatus.IN_PROGRESS) {
                return true;
            }
        }
        return false;
    }

    private boolean serviceIsReady(final Context context) {
        // This check has side effects. When not ready, it logs and notifies listeners on every
        // call, even if the state has not changed.
        if (mBluetoothAdapter != null &&
                context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            if (mBluetoothAdapter.isEnabled()) {
                return true;
            } else {
                AnalyticsTracker.getInstance(context)
                        .trackEvent(AnalyticsEventLabel.BLUETOOTH_MANAGER_STATE,
                                EnumLabels.managerStateLabel(OneTouchDeviceManagerState.BLUETOOTH_OFF));
                notifyObserversWithChangedState(OneTouchDeviceManagerState.BLUETOOTH_OFF);
                return false;
            }
        } else {
            AnalyticsTracker.getInstance(context)
                    .trackEvent(AnalyticsEventLabel.BLUETOOTH_MANAGER_STATE,
                            EnumLabels.managerStateLabel(OneTouchDeviceManagerState.BLUETOOTH_NOT_SUPPORTED));
            notifyObserversWithChangedState(OneTouchDeviceManagerState.BLUETOOTH_NOT_SUPPORTED);
            return false;
        }
    }

    private void subscribeForBluetoothChanges(final Context appContext) {
        final BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                final String action = intent.getAction();
                // Only the settled ON and OFF states are reported. Intermediate states, and a
                // missing extra (read as Integer.MIN_VALUE), return without notifying.
                if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                    final int state = intent.getIntExtra(
                            BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE);

                    // This local shadows the field. notifyObserversWithChangedState writes the
                    // field.
                    OneTouchDeviceManagerState mState;
                    switch (state) {
                        case BluetoothAdapter.STATE_ON:
                            mState = OneTouchDeviceManagerState.READY;
                            AnalyticsTracker.getInstance(context)
                                    .trackEvent(AnalyticsEventLabel.BLUETOOTH_MANAGER_STATE,
                                            EnumLabels.managerStateLabel(mState));
                            break;
                        case BluetoothAdapter.STATE_OFF:
                            mState = OneTouchDeviceManagerState.BLUETOOTH_OFF;
                            AnalyticsTracker.getInstance(context)
                                    .trackEvent(AnalyticsEventLabel.BLUETOOTH_MANAGER_STATE,
                                            EnumLabels.managerStateLabel(mState));

                            // Presumably we are no longer connected so do a reset.
                            ConnectionMonitor.getInstance(appContext).reset();
                            break;
                        default:
                            return;
                    }

                    notifyObserversWithChangedState(mState);
                }
            }
        };

        appContext.registerReceiver(receiver,
                new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

}
