/*
 * Runs a Bluetooth Glucose Profile sync with a meter. During discovery it finds the glucose
 * measurement, context and Record Access Control Point characteristics, plus the Device
 * Information model number and manufacturer name. Then initialize registers parsers and enables
 * notifications and indications. requestAllRecords asks for the stored record count, and the count
 * indication then requests the records. Each measurement notification is parsed into a
 * GlucoseRecord and stored in readings by sequence number. Control point results are reported as
 * ready, aborted or failed. Every result goes out through the RocheCallbacks held in mCallbacks.
 */
package com.fenbedex.fenbedex.background.sync.decode.roche;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;

import com.fenbedex.fenbedex.background.sync.decode.nordic_gls.GlucoseRecord;
import com.fenbedex.fenbedex.background.sync.decode.nordic_gls.ble.LoggingBleManager;
import com.fenbedex.fenbedex.background.sync.decode.nordic_gls.formatter.CommandFormatter;
import com.fenbedex.fenbedex.background.sync.decode.nordic_gls.formatter.GlucoseContextFormatter;
import com.fenbedex.fenbedex.background.sync.decode.nordic_gls.formatter.GlucoseFormatter;
import com.fenbedex.fenbedex.background.uuid.UuidFactory;

import java.util.Calendar;
import java.util.UUID;

import no.nordicsemi.android.ble.common.data.RecordAccessControlPointData;
import no.nordicsemi.android.ble.common.profile.glucose.GlucoseMeasurementCallback;
import no.nordicsemi.android.ble.common.profile.glucose.GlucoseMeasurementContextCallback;
import no.nordicsemi.android.ble.common.callback.DateTimeDataCallback;
import no.nordicsemi.android.ble.common.callback.RecordAccessControlPointDataCallback;
import no.nordicsemi.android.ble.common.callback.glucose.GlucoseMeasurementContextDataCallback;
import no.nordicsemi.android.ble.common.callback.glucose.GlucoseMeasurementDataCallback;
import no.nordicsemi.android.ble.data.Data;
import no.nordicsemi.android.ble.WriteRequest;
import no.nordicsemi.android.ble.callback.DataReceivedCallback;

public class RocheManager extends LoggingBleManager<RocheCallbacks> {
	/**
	 * Used only for the warning about a context packet whose sequence number has no stored record.
	 */
	static final String logTag = RocheManager.class.getSimpleName();

	/**
	 * The one shared manager; getInstance creates it on first use.
	 */
	private static RocheManager instance;

	/**
	 * Glucose service, 16-bit number 0x1808 on the Bluetooth base UUID.
	 */
	public static final UUID glucoseService =
			UUID.fromString("00001808-0000-1000-8000-00805f9b34fb");

	/**
	 * Measurement (0x2A18), measurement context (0x2A34) and Record Access Control Point (0x2A52)
	 * characteristics of the glucose service.
	 */
	static final UUID glucoseMeasurementUuid =
			UUID.fromString("00002A18-0000-1000-8000-00805f9b34fb");
	static final UUID glucoseContextUuid =
			UUID.fromString("00002A34-0000-1000-8000-00805f9b34fb");
	static final UUID recordAccessUuid =
			UUID.fromString("00002A52-0000-1000-8000-00805f9b34fb");

	/**
	 * Device Information service and its model number and manufacturer name characteristics, built
	 * from their 16-bit assigned numbers.
	 */
	static final UUID deviceInfoService = UuidFactory.createUuid(0x180A);
	static final UUID modelNumberUuid = UuidFactory.createUuid(0x2A24);
	static final UUID manufacturerNameUuid = UuidFactory.createUuid(0x2A29);


	/**
	 * Filled in isRequiredServiceSupported and nulled in onServicesInvalidated; any of them stays
	 * null if the device lacks it, which is why the public read and request methods check for null
	 * first.
	 */
	BluetoothGattCharacteristic glucoseMeasurementCharacteristic, glucoseContextCharacteristic,
			recordAccessCharacteristic, modelNumberCharacteristic, manufacturerNameCharacteristic;


	/**
	 * Records keyed by sequence number; SparseArray keeps keys ascending, so the last key is the
	 * highest, and a repeated sequence number replaces the earlier record. getReadings hands out
	 * this same object.
	 */
	final SparseArray<GlucoseRecord> readings = new SparseArray<>();

	/**
	 * Handler() binds to the Looper of the thread that builds the manager, and onSyncComplete
	 * calls are posted there; building on a thread without a Looper makes the constructor throw.
	 */
	Handler handler = new Handler();

	private RocheManager(final Context context) {
		super(context);
	}

	/**
	 * The first call's context creates the manager; later calls return that same manager and
	 * ignore their context.
	 */
	public static RocheManager getInstance(final Context context) {
		if (instance == null) {
			instance = new RocheManager(context);
		}
		return instance;
	}

	/**
	 * Case-insensitive substring match after trimming, so "  ACCU-CHEK Guide" matches; a null name
	 * throws from trim.
	 */
	public static boolean isRocheDevice(String manufacturerName) {
		final String name = manufacturerName.trim().toLowerCase();
		return name.contains("Roche".toLowerCase()) || name.contains("Accu-Chek".toLowerCase()) ||
				name.contains("meter+".toLowerCase());
	}

	/**
	 * Turns the written control point op code into readable text via CommandFormatter for the log.
	 */
	private void logSentData(final BluetoothDevice device, final Data opCode) {
		final String operation = CommandFormatter.format(opCode);
		log(10, "\"" + operation + "\" sent");
	}

	/**
	 * Callbacks get onReadingsReady while the array is empty, right after clearing.
	 */
	public void resetReadings() {
		readings.clear();
		mCallbacks.onReadingsReady(getBluetoothDevice());
	}

	/**
	 * Does nothing when discovery found no Record Access Control Point. Earlier readings are
	 * cleared before the reportNumberOfAllStoredRecords request is written, so a new sync never mixes with the last one.
	 */
	public void requestAllRecords() {
		if (recordAccessCharacteristic == null) return;
		resetReadings();
		mCallbacks.onOperationStarted(getBluetoothDevice());
		// This write only asks for the count; the records themselves are requested from
		// onNumberOfRecordsReceived once the count arrives.
		writeCharacteristic(recordAccessCharacteristic, RecordAccessControlPointData.reportNumberOfAllStoredRecords())
				.with((device, data) -> logSentData(device, data))
				.enqueue();
	}

	/**
	 * Exact match on the trimmed string against five values, for example " 502 " gives "Aviva
	 * Connect"; anything else yields "", which RocheSyncTask treats as unsupported.
	 */
	public String productNameFor(String manufacturer) {
		String manufacturerStr = manufacturer.trim();

		if (manufacturerStr.equals("479")) {
			return "Performa Connect";
		} else if (manufacturerStr.equals("502")) {
			return "Aviva Connect";
		} else if (manufacturerStr.equals("925")) {
			return "Guide";
		} else if (manufacturerStr.equals("960")) {
			return "Instant";
		} else if (manufacturerStr.equals("1251")) {
			return "Mobile";
		}

		return "";
	}

	public SparseArray<GlucoseRecord> getReadings() {
		return readings;
	}

	/**
	 * Without the characteristic nothing is queued and onModelNumber never fires; the bytes are
	 * decoded with new String(byte[]), using the platform default charset.
	 */
	public void readModelNumber() {
		if (modelNumberCharacteristic != null) {
			readCharacteristic(modelNumberCharacteristic)
					.with(new DataReceivedCallback() {
						@Override
						public void onDataReceived(BluetoothDevice device, Data data) {
							String modelNumber = new String(data.getValue());
							mCallbacks.onModelNumber(modelNumber);
						}
					}).enqueue();
		}
	}

	/**
	 * Same pattern as readModelNumber, reporting through onManufacturerName.
	 */
	public void readManufacturerName() {
		if (manufacturerNameCharacteristic != null) {
			readCharacteristic(manufacturerNameCharacteristic)
					.with(new DataReceivedCallback() {
						@Override
						public void onDataReceived(BluetoothDevice device, Data data) {
							String manufacturerName = new String(data.getValue());
							mCallbacks.onManufacturerName(manufacturerName);
						}
					}).enqueue();
		}
	}

	/**
	 * BluetoothGatt callbacks for connection/disconnection, service discovery, receiving indication, etc
	 */
	@Override
	protected BleManagerGattCallback getGattCallback() {
		// Called from the library's constructor, before this class's fields are set.
		return new BleManagerGattCallback() {

		// Drops characteristics from the last discovery so stale handles are not used;
		// isRequiredServiceSupported fills them again.
		@Override
		protected void onServicesInvalidated() {
			glucoseMeasurementCharacteristic = null;
			glucoseContextCharacteristic = null;
			recordAccessCharacteristic = null;
			manufacturerNameCharacteristic = null;
			modelNumberCharacteristic = null;
		}

		// Reads the fields set by isRequiredServiceSupported and reports support when any of
		// context, model number or manufacturer name was found.
		@Override
		protected boolean isOptionalServiceSupported(final BluetoothGatt gatt) {
			super.isOptionalServiceSupported(gatt);
			return glucoseContextCharacteristic != null ||
					modelNumberCharacteristic != null || manufacturerNameCharacteristic != null;
		}

		// Only the measurement and control point characteristics are required; the context and
		// Device Information characteristics are looked up here but may be absent.
		@Override
		public boolean isRequiredServiceSupported(final BluetoothGatt gatt) {
			BluetoothGattService glucoseGattService = gatt.getService(glucoseService);
			if (glucoseGattService != null) {
				glucoseMeasurementCharacteristic = glucoseGattService.getCharacteristic(glucoseMeasurementUuid);
				glucoseContextCharacteristic = glucoseGattService.getCharacteristic(glucoseContextUuid);
				recordAccessCharacteristic = glucoseGattService.getCharacteristic(recordAccessUuid);
			}

			BluetoothGattService deviceArgsService = gatt.getService(deviceInfoService);
			if (deviceArgsService != null) {
				manufacturerNameCharacteristic = deviceArgsService.getCharacteristic(manufacturerNameUuid);
				modelNumberCharacteristic = deviceArgsService.getCharacteristic(modelNumberUuid);
			}
			return glucoseMeasurementCharacteristic != null &&
					recordAccessCharacteristic != null;
		}

		// Attached only to the control point indication request; it logs and takes no other
		// action.
		private void onIndicationsEnableFailed(final BluetoothDevice device, final int error) {
			log(Log.WARN, "Failed to enabled Record Access Control Point indications (error " + error + ")");
		}

		@Override
		protected void initialize() {
			super.initialize();

			// The measurement packet is parsed by hand in onDataReceived below, so the typed
			// callback stays empty.
			setNotificationCallback(glucoseMeasurementCharacteristic)
					.with(new GlucoseMeasurementDataCallback() {
						@Override
						public void onGlucoseMeasurementReceived(final BluetoothDevice device,
									  final int sequenceNumber,
									  final Calendar time,
									  final Float glucoseConcentration,
									  final Integer unit,
									  final Integer type,
									  final Integer sampleLocation,
									  final GlucoseMeasurementCallback.GlucoseStatus status,
									  final boolean contextInformationFollows) {
							// Records are parsed in onDataReceived
						}

						@Override
						public void onDataReceived(final BluetoothDevice device, final Data data) {
							log(10, "\"" + GlucoseFormatter.format(data) + "\" received");
							super.onDataReceived(device, data);

							// Minimum size is 10 bytes: 1 flags, 2 sequence number and 7 base
							// time.
							if (data.size() < 10) {
								onInvalidDataReceived(device, data);
								return;
							}
							int offset = 0;

							// Read flags
							final int flags = data.getIntValue(Data.FORMAT_UINT8, offset);
							// Flag bits: 0x01 time offset, 0x02 concentration with type and
							// location, 0x04 mol/L instead of kg/L, 0x08 sensor status, 0x10
							// context packet follows.
							final boolean timeOffsetPresent = (flags & 0x01) != 0;
							final boolean typeAndLocationPresent = (flags & 0x02) != 0;
							final boolean concentrationUnitMolL = (flags & 0x04) != 0;
							final boolean sensorStatusAnnunciationPresent = (flags & 0x08) != 0;
							final boolean contextInformationFollows = (flags & 0x10) != 0;

							// Calculate expected packet size
							int expectedSize = 10;
							if (timeOffsetPresent) expectedSize += 2;
							if (typeAndLocationPresent) expectedSize += 3;
							if (sensorStatusAnnunciationPresent) expectedSize += 2;

							if (data.size() < expectedSize) {
								onInvalidDataReceived(device, data);
								return;
							}

							// Skips the flags byte.
							offset += 1;

							final int sequenceNumber = data.getIntValue(Data.FORMAT_UINT16, offset);
							offset += 2;

							final Calendar calendar = DateTimeDataCallback.readDateTime(data, offset);
							// A null date rejects the whole packet, so no record is stored for it.
							if (calendar == null) {
								onInvalidDataReceived(device, data);
								return;
							}
							// date and time take 7 bytes
							offset += 7;

							if (timeOffsetPresent) {
								// Signed offset in minutes; -60 moves the timestamp back one hour.
								calendar.add(Calendar.MINUTE, data.getIntValue(Data.FORMAT_SINT16, offset));
								offset += 2;
							}

							Float glucoseConcentration = null;
							Integer unit = null;
							Integer type = null;
							Integer sampleLocation = null;
							if (typeAndLocationPresent) {
								// The concentration SFLOAT takes 2 bytes, and the next byte holds
								// type in the low nibble and location in the high, e.g. 0x21 gives
								// type 1, location 2; unit is 1 for mol/L and 0 for kg/L.
								glucoseConcentration = data.getFloatValue(Data.FORMAT_SFLOAT, offset);
								unit = concentrationUnitMolL ? 1 : 0;
								final int typeAndSampleLocation = data.getIntValue(Data.FORMAT_UINT8, offset + 2);
								type = typeAndSampleLocation & 0x0F;
								sampleLocation = typeAndSampleLocation >> 4;
								offset += 3;
							}

							GlucoseMeasurementCallback.GlucoseStatus status = null;
							if (sensorStatusAnnunciationPresent) {
								// Status is the last field, so the offset is not advanced after
								// it.
								final int sensorStatusAnnunciation = data.getIntValue(Data.FORMAT_UINT16, offset);
								status = new GlucoseMeasurementCallback.GlucoseStatus(sensorStatusAnnunciation);
							}

							// Prepare record data
							final GlucoseRecord record = new GlucoseRecord();
							record.sequenceNumber = sequenceNumber;
							record.timestamp = calendar;
							// Without the type/location block, concentration and unit default to
							// 0, which RocheSyncTask reads as kg/L.
							record.concentration = glucoseConcentration == null ? 0.0f : glucoseConcentration;
							record.unit = unit == null ? 0 : unit;

							readings.put(record.sequenceNumber, record);
							// When a context packet follows, completion is reported after it arrives
							handler.post(() -> {
								if (!contextInformationFollows) {
									mCallbacks.onSyncComplete(device);
								}
							});

						}
					});

			// The library parses the context packet and calls onGlucoseMeasurementContextReceived
			// with its fields.
			setNotificationCallback(glucoseContextCharacteristic)
					.with(new GlucoseMeasurementContextDataCallback() {


						@Override
						public void onGlucoseMeasurementContextReceived(final BluetoothDevice device,
									  final int sequenceNumber,
									  final GlucoseMeasurementContextCallback.Carbohydrate carbohydrate,
									  final Float carbohydrateAmount,
									  final GlucoseMeasurementContextCallback.Meal meal,
									  final GlucoseMeasurementContextCallback.Tester tester,
									  final GlucoseMeasurementContextCallback.Health health,
									  final Integer exerciseDuration,
									  final Integer exerciseIntensity,
									  final GlucoseMeasurementContextCallback.Medication medicationId,
									  final Float medicationQuantity,
									  final Integer medicationUnit,
									  final Float hbA1c) {
							// Find a record with corresponding sequence number
							final GlucoseRecord record = readings.get(sequenceNumber);
							// An unmatched context packet is dropped with a warning, and no
							// onSyncComplete is posted for it.
							if (record == null) {
								Log.w(logTag, "Context information with unknown sequence number: " + sequenceNumber);
								return;
							}
							record.measurementContext = new GlucoseRecord.MeasurementContext();

							// Completion for a record whose measurement announced a following
							// context packet.
							handler.post(() -> mCallbacks.onSyncComplete(device));
						}


						@Override
						public void onDataReceived(final BluetoothDevice device, final Data data) {
							log(10, "\"" + GlucoseContextFormatter.format(data) + "\" received");
							super.onDataReceived(device, data);
						}
					});

			// Control point indications carry the record count and the result or error of each
			// request.
			setIndicationCallback(recordAccessCharacteristic)
					.with(new RecordAccessControlPointDataCallback() {
						@Override
						public void onNumberOfRecordsReceived(final BluetoothDevice device,
									  final int numberOfRecords) {
							mCallbacks.onRecordCountReceived(device, numberOfRecords);
							// Resumes after the highest stored sequence number; e.g. stored keys
							// 5, 6, 7 request from 8. With nothing stored, reportAllStoredRecords is used instead.
							if (numberOfRecords > 0) {
								if (readings.size() > 0) {
									final int next = readings.keyAt(readings.size() - 1) + 1;
									writeCharacteristic(recordAccessCharacteristic, RecordAccessControlPointData.reportStoredRecordsGreaterThenOrEqualTo(next)).enqueue();
								} else {
									writeCharacteristic(recordAccessCharacteristic, RecordAccessControlPointData.reportAllStoredRecords()).enqueue();
								}
							} else {
								// With zero stored records no record request is written; readings
								// are reported ready at once.
								mCallbacks.onReadingsReady(device);
							}
						}

						@Override
						public void onRecordAccessOperationCompleted(final BluetoothDevice device, final int requestCode) {
							// Request code 3 is reported as aborted; every other completed request
							// as readings ready.
							if (requestCode != 3) {
								mCallbacks.onReadingsReady(device);
							} else {
								mCallbacks.onOperationAborted(device);
							}
						}

						@Override
						public void onRecordAccessOperationError(final BluetoothDevice device, final int requestCode, final int errorCode) {
							log(Log.WARN, "Record Access operation failed (error " + errorCode + ")");
							// Error code 2 goes to onRecordOperationStarted; every other error
							// code to onOperationFailed.
							if (errorCode == 2) {
								mCallbacks.onRecordOperationStarted(device);
							} else {
								mCallbacks.onOperationFailed(device);
							}
						}

						@Override
						public void onRecordAccessOperationCompletedWithNoRecordsFound(final BluetoothDevice device, final int numberOfRecords) {
							// Reports whatever readings are already stored.
							mCallbacks.onReadingsReady(device);
						}

						@Override
						public void onDataReceived(final BluetoothDevice device, final Data data) {
							log(10, "\"" + CommandFormatter.format(data) + "\" received");
							super.onDataReceived(device, data);
						}
					});

			// The library runs these requests in queue order, after the callbacks above are in
			// place.
			enableNotifications(glucoseMeasurementCharacteristic).enqueue();
			enableNotifications(glucoseContextCharacteristic).enqueue();

			// Only this request gets a failure handler, which logs through
			// onIndicationsEnableFailed.
			WriteRequest request = enableIndications(recordAccessCharacteristic);
			request.fail((device, error) -> onIndicationsEnableFailed(device, error));
			request.enqueue();

			enableNotifications(manufacturerNameCharacteristic).enqueue();
			enableNotifications(modelNumberCharacteristic).enqueue();
		}
	};
	}

}
