/*
 * Drives a Bluetooth LE glucose meter over the standard Glucose service and collects its readings
 * in a map keyed by sequence number. Service discovery caches the characteristics, and initialize
 * subscribes to the measurement, context, Record Access Control Point and vendor characteristics.
 * A sync starts with requestAllRecords, which empties the map and asks only for the record count.
 * The count indication then requests the records, each valid measurement notification adds or
 * replaces one entry, and the end of the RACP operation is passed on through onNoRecordsFound.
 * readProtocolVersion is a separate step that uses the software revision to decide whether to
 * continue or disconnect.
 */
package com.fenbedex.fenbedex.background.sync.decode.isens;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenbedex.fenbedex.background.sync.decode.nordic_gls.GlucoseRecord;
import com.fenbedex.fenbedex.background.sync.decode.nordic_gls.battery.BatteryManager;
import com.fenbedex.fenbedex.background.sync.decode.nordic_gls.formatter.CommandFormatter;
import com.fenbedex.fenbedex.background.sync.decode.nordic_gls.formatter.GlucoseContextFormatter;
import com.fenbedex.fenbedex.background.sync.decode.nordic_gls.formatter.GlucoseFormatter;

import java.util.Calendar;
import java.util.UUID;

import no.nordicsemi.android.ble.common.profile.glucose.GlucoseMeasurementCallback;
import no.nordicsemi.android.ble.common.profile.glucose.GlucoseMeasurementContextCallback;
import no.nordicsemi.android.ble.common.callback.DateTimeDataCallback;
import no.nordicsemi.android.ble.common.data.RecordAccessControlPointData;
import no.nordicsemi.android.ble.common.callback.RecordAccessControlPointDataCallback;
import no.nordicsemi.android.ble.common.callback.glucose.GlucoseMeasurementContextDataCallback;
import no.nordicsemi.android.ble.common.callback.glucose.GlucoseMeasurementDataCallback;
import no.nordicsemi.android.ble.data.Data;
import no.nordicsemi.android.ble.ReadRequest;
import no.nordicsemi.android.ble.Request;
import no.nordicsemi.android.ble.WriteRequest;
import no.nordicsemi.android.ble.callback.DataReceivedCallback;

/**
 * BLE manager for iSens glucose meters.
 */
public class IsensManager extends BatteryManager<IsensManagerCallbacks> {

    /**
     * Created by the first getInstance call and reused by every later caller.
     */
    private static IsensManager instance;
    public static final UUID GLUCOSE_SERVICE_UUID = UUID.fromString("00001808-0000-1000-8000-00805f9b34fb");
    static final UUID GLUCOSE_MEASUREMENT_UUID = UUID.fromString("00002A18-0000-1000-8000-00805f9b34fb");
    static final UUID GLUCOSE_CONTEXT_UUID = UUID.fromString("00002A34-0000-1000-8000-00805f9b34fb");
    static final UUID RACP_UUID = UUID.fromString("00002A52-0000-1000-8000-00805f9b34fb");

    static final UUID DEVICE_INFO_SERVICE_UUID = UUID.fromString("0000180A-0000-1000-8000-00805f9b34fb");
    static final UUID SERIAL_NUMBER_UUID = UUID.fromString("00002A25-0000-1000-8000-00805f9b34fb");
    static final UUID SOFTWARE_REVISION_UUID = UUID.fromString("00002A28-0000-1000-8000-00805f9b34fb");

    /**
     * Optional vendor service and characteristic; they are looked up only if present, and a 0x05
     * notification on them restarts the download.
     */
    static final UUID ISENS_SERVICE_UUID = UUID.fromString("0000FFF0-0000-1000-8000-00805f9b34fb");
    static final UUID ISENS_CHARACTERISTIC_UUID = UUID.fromString("0000FFF1-0000-1000-8000-00805f9b34fb");

    /**
     * Filled in isRequiredServiceSupported and reset to null in onServicesInvalidated; any of them
     * stays null when the device lacks it.
     */
    BluetoothGattCharacteristic glucoseMeasurementCharacteristic, glucoseContextCharacteristic, racpCharacteristic;
    BluetoothGattCharacteristic serialNumberCharacteristic, softwareRevisionCharacteristic;
    BluetoothGattCharacteristic isensCharacteristic;
    /**
     * SparseArray keeps its keys in ascending order, so the last key is the highest sequence
     * number received, which the record-count handler relies on. A repeated sequence number
     * overwrites the earlier record.
     */
    final SparseArray<GlucoseRecord> records = new SparseArray<>();

    private IsensManager(Context context) {
        super(context);
    }

    /**
     * Later calls return the first instance and ignore their context, so callbacks, cached
     * characteristics and records are shared by every user.
     */
    public static IsensManager getInstance(Context context) {
        if(instance == null){
            instance = new IsensManager(context);
        }
        return instance;
    }

    @Override
    protected BatteryCallbacks getGattCallback() {
        // Called from the library's constructor, before this class's fields are set.
        return new BatteryCallbacks() {
		@Override
		protected void onServicesInvalidated() {
            // Clears the references from the previous connection so that a new discovery finds
            // them again from the new GATT.
            glucoseMeasurementCharacteristic = glucoseContextCharacteristic = racpCharacteristic = null;
            serialNumberCharacteristic = softwareRevisionCharacteristic = null;
            isensCharacteristic = null;
        }

		@Override
		protected void initialize() {
			// The battery base class sets up its own part first, then a handler is registered for
			// each characteristic before the enable requests are queued at the end.
			super.initialize();

			// enable notifications for glucose measurements
			setNotificationCallback(glucoseMeasurementCharacteristic)
				.with(new GlucoseMeasurementDataCallback() {

                    // Signals completion only when the flags say no context packet follows;
                    // otherwise the context handler signals it after matching the context.
                    private void completeIfNotMore(final boolean moreData, final BluetoothDevice device) {
                        if (!moreData) {
                            mCallbacks.onDataCompleted(device);
                        }
                    }

                    // The library's own parse in super.onDataReceived ends up here and is ignored;
                    // the record is built by the manual parse below.
                    @Override
                    public void onGlucoseMeasurementReceived(@NonNull final BluetoothDevice device, final int sequenceNumber, @NonNull final Calendar timestamp,
                                  @Nullable final Float glucoseConcentration, @Nullable final Integer unit,
                                  @Nullable final Integer type, @Nullable final Integer sampleLocation,
                                  @Nullable final GlucoseMeasurementCallback.GlucoseStatus sensorStatusAnnunciation, final boolean moreData) {
                        // not used
                    }

                    @Override
                    public void onDataReceived(@NonNull final BluetoothDevice device, @NonNull final Data data) {
                        log(10, "\"" + GlucoseFormatter.format(data) + "\" received");
                        super.onDataReceived(device, data);

                        // The smallest valid packet is ten bytes: one flag byte, a two-byte
                        // sequence number at offset 1 and a seven-byte base time at offset 3.
                        if (data.size() < 10) { // flags + sequence number + base time
                            onInvalidDataReceived(device, data);
                            return;
                        }
                        // 17, 18 and 34 are the Android format codes for UINT8, UINT16 and SINT16
                        // that getIntValue reads.
                        final int flags = data.getIntValue(17, 0); // UINT8
                        final boolean timeOffsetPresent = (flags & 0x01) != 0;
                        final boolean glucoseConcentrationAndTypeAndSampleLocationPresent = (flags & 0x02) != 0;
                        final boolean glucoseConcentrationUnitMolL = (flags & 0x04) != 0;
                        final boolean sensorStatusAnnunciationPresent = (flags & 0x08) != 0;
                        // Flag 0x10 announces a separate context packet and adds no bytes to this
                        // one, so the length check below leaves it out; flags 0x03, for example,
                        // need 10 + 2 + 3 = 15 bytes, and passing that check is what lets the
                        // later reads skip their own bounds checks.
                        final boolean contextInformationFollows = (flags & 0x10) != 0;

                        // Inconsistency detected
                        if (data.size() < 10 + (timeOffsetPresent ? 2 : 0) + (glucoseConcentrationAndTypeAndSampleLocationPresent ? 3 : 0) + (sensorStatusAnnunciationPresent ? 2 : 0)) {
                            onInvalidDataReceived(device, data);
                            return;
                        }
                        // Offset points at the next optional field and starts at 10 after the
                        // fixed header. With flags 0x03, the time offset is read at 10, the
                        // concentration at 12 and the type-and-location byte at 14.
                        int offset = 0;
                        // Read the values
                        final int sequenceNumber = data.getIntValue(18, offset + 1); // UINT16
                        final Calendar timestamp = DateTimeDataCallback.readDateTime(data, 3);
                        offset += 10;

                        // Validate the date time data
                        if (timestamp == null) {
                            onInvalidDataReceived(device, data);
                            return;
                        }

                        if (timeOffsetPresent) {
                            // The time offset is in minutes and shifts the base time, so -60 turns
                            // 10:00 into 09:00.
                            final int timeOffset = data.getIntValue(34, offset); // SINT16, offset is checked
                            timestamp.add(Calendar.MINUTE, timeOffset);
                            offset += 2;
                        }
                        Float glucoseConcentration = null;
                        Integer unit = null, type = null, sampleLocation = null;
                        if (glucoseConcentrationAndTypeAndSampleLocationPresent) {
                            glucoseConcentration = data.getFloatValue(Data.FORMAT_SFLOAT, offset); // SFLOAT, offset is checked
                            // The low four bits give the type and the high four bits the sample
                            // location, so 0x21 gives type 1 and location 2.
                            int typeAndLocation = data.getIntValue(17, offset + 2);
                            // 0 = kg/L, 1 = mol/L
                            unit = glucoseConcentrationUnitMolL ? 1 : 0;
                            type = typeAndLocation & 0x0F;
                            sampleLocation = typeAndLocation >> 4;
                            offset += 3;
                        }
                        GlucoseMeasurementCallback.GlucoseStatus sensorStatusAnnunciation = null;
                        if (sensorStatusAnnunciationPresent) {
                            final int status = data.getIntValue(18, offset); // UINT16, offset is checked
                            sensorStatusAnnunciation = new GlucoseMeasurementCallback.GlucoseStatus(status);
                        }

                        // Read the core values
                        final GlucoseRecord record = new GlucoseRecord();
                        record.sequenceNumber = sequenceNumber;
                        record.timestamp = timestamp;
                        // When the packet has no concentration, both concentration and unit are
                        // stored as 0, so unit 0 on its own does not show that the value came in
                        // kg/L.
                        record.concentration = glucoseConcentration != null ?  glucoseConcentration : 0;
                        record.unit = unit != null ? unit : 0;

                        // Save the core values
                        records.put(record.sequenceNumber, record);

                        final boolean moreData = contextInformationFollows;
                        // Posting moves the completion callback onto the Looper thread of the
                        // handler, matching the main-thread contract of the callback interface.
                        handler.post(() -> completeIfNotMore(moreData, device));
                    }
                });

			setNotificationCallback(glucoseContextCharacteristic)
					.with(new GlucoseMeasurementContextDataCallback() {

                        private void notifyCompleted(final BluetoothDevice device) {
                            mCallbacks.onDataCompleted(device);
                        }

                        @Override
                        public void onGlucoseMeasurementContextReceived(@NonNull final BluetoothDevice device,
									  final int sequenceNumber,
									  @Nullable final GlucoseMeasurementContextCallback.Carbohydrate carbohydrate,
									  @Nullable final Float carbohydrateAmount,
									  @Nullable final GlucoseMeasurementContextCallback.Meal meal,
									  @Nullable final GlucoseMeasurementContextCallback.Tester tester,
									  @Nullable final GlucoseMeasurementContextCallback.Health health,
									  @Nullable final Integer exerciseDuration,
									  @Nullable final Integer exerciseIntensity,
									  @Nullable final GlucoseMeasurementContextCallback.Medication medication,
									  @Nullable final Float medicationValue,
									  @Nullable final Integer medicationUnit,
									  @Nullable final Float hbA1c) {
                            // Context packets are matched to measurements by sequence number; a
                            // packet whose measurement was never stored is logged and dropped
                            // without signalling completion.
                            final GlucoseRecord record = records.get(sequenceNumber);
                            if (record == null) {
                                Log.w("GlucoseManager", "Context information with unknown sequence number: " + sequenceNumber);
                                return;
                            }

                            record.measurementContext = new GlucoseRecord.MeasurementContext();

                            handler.post(() -> notifyCompleted(device));
                        }

                        @Override
                        public void onDataReceived(@NonNull final BluetoothDevice device, @NonNull final Data data) {
                            log(10, "\"" + GlucoseContextFormatter.format(data) + "\" received");
                            // super.onDataReceived parses the context packet and, when it is
                            // valid, calls onGlucoseMeasurementContextReceived above.
                            super.onDataReceived(device, data);
                        }
                    });

			setIndicationCallback(racpCharacteristic)
					.with(new RecordAccessControlPointDataCallback() {
						@Override
						public void onNumberOfRecordsReceived(@NonNull final BluetoothDevice device, final int numberOfRecords) {
							// The count is passed on before any records are requested, so the
							// listener knows how many readings to wait for.
							mCallbacks.onRecordCountReceived(device, numberOfRecords);
							if (numberOfRecords > 0) {
								// Request the records not read yet
                                Request request;
								// Only records after the highest stored sequence number are
								// fetched: with numbers 1 to 12 stored, the request is for 13 and
								// up, and an empty map asks for all records.
								if (records.size() > 0) {
									final int lastSequenceNumber = records.keyAt(records.size() - 1) + 1;
									request = writeCharacteristic(racpCharacteristic, RecordAccessControlPointData.reportStoredRecordsGreaterThenOrEqualTo(lastSequenceNumber));
								} else {
									request = writeCharacteristic(racpCharacteristic, RecordAccessControlPointData.reportAllStoredRecords());
								}
								// The records arrive as measurement notifications, and the end of
								// the transfer arrives as onRecordAccessOperationCompleted.
								request.enqueue();
							} else {
								// No records on the device
								mCallbacks.onNoRecordsFound(device);
							}
						}

						@Override
						public void onRecordAccessOperationCompleted(@NonNull final BluetoothDevice device, final int responseCode) {
							// Response code 3 goes to onAbortDone. Every other completion,
							// including a normal end of transfer, goes to onNoRecordsFound, which
							// the sync task treats as its signal to check the collected records.
							if (responseCode != 3)
								mCallbacks.onNoRecordsFound(device);
							else
								mCallbacks.onAbortDone(device);
						}

						@Override
						public void onRecordAccessOperationCompletedWithNoRecordsFound(@NonNull final BluetoothDevice device, final int errorCode) {
							mCallbacks.onNoRecordsFound(device);
						}

						@Override
						public void onRecordAccessOperationError(@NonNull final BluetoothDevice device, final int request, final int errorCode) {
							log(5, "Record Access operation failed (error " + errorCode + ")");
							// Error code 2 is reported as not supported, and any other code as a
							// general failure.
							if (errorCode == 2)
								mCallbacks.onRecordAccessNotSupported(device);
							else
								mCallbacks.onRecordAccessFailed(device);
						}

						@Override
						public void onDataReceived(@NonNull final BluetoothDevice device, @NonNull final Data data) {
							log(10, "\"" + CommandFormatter.format(data) + "\" received");
							super.onDataReceived(device, data);
						}
					});

			setNotificationCallback(isensCharacteristic)
					.with(new DataReceivedCallback() {
						@Override
						public void onDataReceived(@NonNull BluetoothDevice device, @NonNull Data data) {
							// 0x05 from the meter starts a full resync
							if (data.getIntValue(17, 0) == 0x05) {
								// onNoRecordsFound fires here and again inside requestAllRecords
								// through clearRecords; any other first byte is ignored.
								mCallbacks.onNoRecordsFound(device);
								requestAllRecords();
							}
						}
					});

			// enable notifications
			enableNotifications(glucoseMeasurementCharacteristic)
					.enqueue();
			enableNotifications(glucoseContextCharacteristic)
					.enqueue();

			// enable indications on the Record Access Control Point
			final WriteRequest request = enableIndications(racpCharacteristic);
			// A failed RACP indication subscription is only logged.
			request.fail((device, status) -> {
				log(5, "Failed to enabled Record Access Control Point indications (error " + status + ")");
			});
			request.enqueue();
			enableNotifications(isensCharacteristic)
					.enqueue();
		}

		@Override
		protected boolean isOptionalServiceSupported(final BluetoothGatt gatt) {
			// The result depends only on whether isRequiredServiceSupported found the context
			// characteristic; the base class's result is not used.
			super.isOptionalServiceSupported(gatt);
			return glucoseContextCharacteristic != null;
		}

		@Override
		public boolean isRequiredServiceSupported(BluetoothGatt gatt) {
			// Runs at service discovery and caches every characteristic that later handlers use; a
			// missing service leaves its fields null.
			final BluetoothGattService glucoseService = gatt.getService(GLUCOSE_SERVICE_UUID);
			if (glucoseService != null) {
				glucoseMeasurementCharacteristic = glucoseService.getCharacteristic(GLUCOSE_MEASUREMENT_UUID);
				glucoseContextCharacteristic = glucoseService.getCharacteristic(GLUCOSE_CONTEXT_UUID);
				racpCharacteristic = glucoseService.getCharacteristic(RACP_UUID);
			}

			final BluetoothGattService deviceInfoService = gatt.getService(DEVICE_INFO_SERVICE_UUID);
			if (deviceInfoService != null) {
				serialNumberCharacteristic = deviceInfoService.getCharacteristic(SERIAL_NUMBER_UUID);
				softwareRevisionCharacteristic = deviceInfoService.getCharacteristic(SOFTWARE_REVISION_UUID);
			}

			final BluetoothGattService isensService = gatt.getService(ISENS_SERVICE_UUID);
			if (isensService != null) {
				isensCharacteristic = isensService.getCharacteristic(ISENS_CHARACTERISTIC_UUID);
			}

			// Only the measurement and RACP characteristics are required; missing context,
			// device-information or vendor characteristics are tolerated.
			return glucoseMeasurementCharacteristic != null && racpCharacteristic != null;
		}
	};
    }

	/**
	 * Created by a field initializer, so it binds to the Looper of the thread that constructs the
	 * manager; the notification handlers use it only after construction.
	 */
	Handler handler = new Handler();

	private void logSentData(final BluetoothDevice device, @NonNull final Data data) {
		log(10, "\"" + CommandFormatter.format(data) + "\" sent");
	}

    public void clearRecords() {
        records.clear();
        mCallbacks.onNoRecordsFound(getBluetoothDevice());
    }

    /**
     * Does nothing when no RACP characteristic is cached. Otherwise it clears the old records,
     * reports the start and asks only for the stored record count; the count indication handled in
     * initialize then requests the records.
     */
    public void requestAllRecords() {
        if (racpCharacteristic == null)
            return;

        clearRecords();
        mCallbacks.onOperationStarted(getBluetoothDevice());

        final WriteRequest request = writeCharacteristic(racpCharacteristic, RecordAccessControlPointData.reportNumberOfAllStoredRecords());
		request.with((device, data) -> logSentData(device, data));
        request.enqueue();
    }

    /**
     * Returns the live map that notifications keep filling; the sync task clones it before
     * iterating.
     */
    public SparseArray<GlucoseRecord> getRecords() {
        return records;
    }

	/**
	 * Reads the Software Revision String from the Device Information service to determine the
	 * protocol version.
	 *
	 * @see IsensManagerCallbacks#onVersionReceived(BluetoothDevice, int)
	 */
	public void readProtocolVersion() {
		// Without a Software Revision characteristic, nothing is read and no callback fires.
		if (softwareRevisionCharacteristic != null) {
			final ReadRequest request = readCharacteristic(softwareRevisionCharacteristic);
			request.with(new DataReceivedCallback() {
				@Override
				public void onDataReceived(@NonNull final BluetoothDevice device, @NonNull final Data data) {
					final String value = data.getStringValue(0);
					if (value != null) {
						// The major version is the text before the first '.', so "2.1" gives 2.
						// Non-numeric text is logged and ignored.
						final int version;
						try {
							version = Integer.parseInt(value.split("\\.")[0]);
						} catch (final NumberFormatException e) {
							log(5, "Unparseable software revision \"" + value + "\"");
							return;
						}
						// A major version above 1, or version 1 on a meter without the vendor
						// characteristic, leads to onDeviceConnected and a disconnect. Anything
						// else, such as 0, or 1 with the vendor characteristic, goes to
						// onVersionReceived. So "2.1" disconnects, while "1.0" on a meter with the
						// vendor service continues the sync.
						if (version > 1) {
							mCallbacks.onDeviceConnected(device);
							disconnect().enqueue();
						} else if (version >= 1 && isensCharacteristic == null) {
							mCallbacks.onDeviceConnected(device);
							disconnect().enqueue();
						}
						else {
							mCallbacks.onVersionReceived(device, version);
						}
					}
				}
			});
			request.enqueue();
		}
	}
}
