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

import no.nordicsemi.android.ble.common.a.a;
import no.nordicsemi.android.ble.common.b.c.b;
import no.nordicsemi.android.ble.common.callback.DateTimeDataCallback;
import no.nordicsemi.android.ble.common.callback.RecordAccessControlPointDataCallback;
import no.nordicsemi.android.ble.common.callback.glucose.GlucoseMeasurementContextDataCallback;
import no.nordicsemi.android.ble.common.callback.glucose.GlucoseMeasurementDataCallback;
import no.nordicsemi.android.ble.data.Data;
import no.nordicsemi.android.ble.s0;
import no.nordicsemi.android.ble.t0.c_2;
import no.nordicsemi.android.ble.y;

/**
 * Reads Glucose Service records from a meter, plus manufacturer name and model number from Device
 * Information.
 */
public class RocheManager extends LoggingBleManager<RocheCallbacks> {
	static final String logTag = RocheManager.class.getSimpleName();

	private static RocheManager instance;

	public static final UUID glucoseService =
			UUID.fromString("00001808-0000-1000-8000-00805f9b34fb");

	static final UUID glucoseMeasurementUuid =
			UUID.fromString("00002A18-0000-1000-8000-00805f9b34fb");
	static final UUID glucoseContextUuid =
			UUID.fromString("00002A34-0000-1000-8000-00805f9b34fb");
	static final UUID recordAccessUuid =
			UUID.fromString("00002A52-0000-1000-8000-00805f9b34fb");

	static final UUID deviceInfoService = UuidFactory.createUuid(0x180A);
	static final UUID modelNumberUuid = UuidFactory.createUuid(0x2A24);
	static final UUID manufacturerNameUuid = UuidFactory.createUuid(0x2A29);


	BluetoothGattCharacteristic glucoseMeasurementCharacteristic, glucoseContextCharacteristic,
			recordAccessCharacteristic, modelNumberCharacteristic, manufacturerNameCharacteristic;


	/**
	 * Records are keyed by sequence number, so a repeated number replaces the earlier record.
	 * SparseArray keeps keys sorted, so keyAt(size() - 1) is the highest one.
	 */
	final SparseArray<GlucoseRecord> readings = new SparseArray<>();

	Handler handler = new Handler();

	private RocheManager(final Context context) {
		super(context);
	}

	/**
	 * One shared instance. Only the context from the first call is used; later contexts are
	 * ignored.
	 */
	public static RocheManager getInstance(final Context context) {
		if (instance == null) {
			instance = new RocheManager(context);
		}
		return instance;
	}

	/**
	 * Case-insensitive substring match after trimming. A null name throws NullPointerException.
	 */
	public static boolean isRocheDevice(String manufacturerName) {
		final String name = manufacturerName.trim().toLowerCase();
		return name.contains("Roche".toLowerCase()) || name.contains("Accu-Chek".toLowerCase()) ||
				name.contains("meter+".toLowerCase());
	}

	private void logSentData(final BluetoothDevice device, final Data opCode) {
		final String operation = CommandFormatter.format(opCode);
		e1(10, "\"" + operation + "\" sent");
	}

	/**
	 * Also reports onReadingsReady with the now empty array.
	 */
	public void resetReadings() {
		readings.clear();
		g.onReadingsReady(t0());
	}

	/**
	 * Does nothing when discovery found no Record Access Control Point. Earlier readings are
	 * cleared before the a.d() request is written, so a new sync never mixes with the last one.
	 */
	public void requestAllRecords() {
		if (recordAccessCharacteristic == null) return;
		resetReadings();
		g.onDeviceConnecting(t0());
		t1(recordAccessCharacteristic, a.d())
				.A((device, data) -> logSentData(device, data))
				.d();
	}

	/**
	 * Only these exact trimmed model strings are supported. Anything else returns an empty string,
	 * which the sync task treats as an unsupported meter.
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

	public void readModelNumber() {
		if (modelNumberCharacteristic != null) {
			l1(modelNumberCharacteristic)
					.x(new c_2() {
						@Override
						public void v(BluetoothDevice device, Data data) {
							// The bytes are decoded with the platform default charset.
							String modelNumber = new String(data.g());
							g.onModelNumber(modelNumber);
						}
					}).d();
		}
	}

	public void readManufacturerName() {
		if (manufacturerNameCharacteristic != null) {
			l1(manufacturerNameCharacteristic)
					.x(new c_2() {
						@Override
						public void v(BluetoothDevice device, Data data) {
							String manufacturerName = new String(data.g());
							g.onManufacturerName(manufacturerName);
						}
					}).d();
		}
	}

	@Override
	protected y<RocheCallbacks>.e_2 v0() {
		return gattCallback;
	}

	/**
	 * BluetoothGatt callbacks for connection/disconnection, service discovery, receiving indication, etc
	 */
	private final e_2 gattCallback = new e_2() {

		// Drops every characteristic reference, so the next discovery starts from null and never
		// reuses ones from an earlier connection.
		@Override
		protected void A0() {
			glucoseMeasurementCharacteristic = null;
			glucoseContextCharacteristic = null;
			recordAccessCharacteristic = null;
			manufacturerNameCharacteristic = null;
			modelNumberCharacteristic = null;
		}

		@Override
		protected boolean c0(final BluetoothGatt gatt) {
			super.c0(gatt);
			// Any one of these optional characteristics is enough to report true.
			return glucoseContextCharacteristic != null ||
					modelNumberCharacteristic != null || manufacturerNameCharacteristic != null;
		}

		// A device is usable only if both the measurement and the record access characteristics
		// exist. If the glucose service is absent, both stay null and this returns false.
		@Override
		public boolean d0(final BluetoothGatt gatt) {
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

		private void onIndicationsEnableFailed(final BluetoothDevice device, final int error) {
			e1(Log.WARN, "Failed to enabled Record Access Control Point indications (error " + error + ")");
		}

		@Override
		protected void Z() {
			super.Z();

			p1(glucoseMeasurementCharacteristic)
					.d(new GlucoseMeasurementDataCallback() {
						@Override
						public void h(final BluetoothDevice device,
									  final int sequenceNumber,
									  final Calendar time,
									  final Float glucoseConcentration,
									  final Integer unit,
									  final Integer type,
									  final Integer sampleLocation,
									  final no.nordicsemi.android.ble.common.b.c.a.a_2 status,
									  final boolean contextInformationFollows) {
							// Records are parsed in v()
						}

						@Override
						public void v(final BluetoothDevice device, final Data data) {
							e1(10, "\"" + GlucoseFormatter.format(data) + "\" received");
							super.v(device, data);

							// 10 bytes is the minimum: 1 byte of flags, 2 bytes of sequence number
							// and 7 bytes of base time.
							if (data.i() < 10) {
								w(device, data);
								return;
							}
							int offset = 0;

							// Read flags
							final int flags = data.d(Data.FORMAT_UINT8, offset);
							final boolean timeOffsetPresent = (flags & 0x01) != 0;
							final boolean typeAndLocationPresent = (flags & 0x02) != 0;
							final boolean concentrationUnitMolL = (flags & 0x04) != 0;
							final boolean sensorStatusAnnunciationPresent = (flags & 0x08) != 0;
							final boolean contextInformationFollows = (flags & 0x10) != 0;

							// Calculate expected packet size
							int expectedSize = 10;
							if (timeOffsetPresent) expectedSize += 2;
							// A 2-byte SFLOAT concentration plus one type/location byte.
							if (typeAndLocationPresent) expectedSize += 3;
							if (sensorStatusAnnunciationPresent) expectedSize += 2;

							if (data.i() < expectedSize) {
								w(device, data);
								return;
							}

							offset += 1;

							final int sequenceNumber = data.d(Data.FORMAT_UINT16, offset);
							offset += 2;

							final Calendar calendar = DateTimeDataCallback.x(data, offset);
							if (calendar == null) {
								w(device, data);
								return;
							}
							// date and time take 7 bytes
							offset += 7;

							if (timeOffsetPresent) {
								// The offset is a signed minute count, so it can move the time
								// backwards.
								calendar.add(Calendar.MINUTE, data.d(Data.FORMAT_SINT16, offset));
								offset += 2;
							}

							Float glucoseConcentration = null;
							Integer unit = null;
							Integer type = null;
							Integer sampleLocation = null;
							if (typeAndLocationPresent) {
								glucoseConcentration = data.c(Data.FORMAT_SFLOAT, offset);
								// Unit 1 when the mol/L flag is set, 0 (kg/L) otherwise.
								unit = concentrationUnitMolL ? 1 : 0;
								final int typeAndSampleLocation = data.d(Data.FORMAT_UINT8, offset + 2);
								// Low nibble is the type, high nibble the sample location; e.g.
								// 0x21 gives type 1, location 2.
								type = typeAndSampleLocation & 0x0F;
								sampleLocation = typeAndSampleLocation >> 4;
								offset += 3;
							}

							no.nordicsemi.android.ble.common.b.c.a.a_2 status = null;
							if (sensorStatusAnnunciationPresent) {
								final int sensorStatusAnnunciation = data.d(Data.FORMAT_UINT16, offset);
								status = new no.nordicsemi.android.ble.common.b.c.a.a_2(sensorStatusAnnunciation);
							}

							// Prepare record data
							final GlucoseRecord record = new GlucoseRecord();
							record.sequenceNumber = sequenceNumber;
							record.timestamp = calendar;
							// A record without a concentration is stored as 0.0 in unit 0.
							record.concentration = glucoseConcentration == null ? 0.0f : glucoseConcentration;
							record.unit = unit == null ? 0 : unit;

							readings.put(record.sequenceNumber, record);
							// When a context packet follows, completion is reported after it arrives
							handler.post(() -> {
								if (!contextInformationFollows) {
									g.onSyncComplete(device);
								}
							});

						}
					});

			p1(glucoseContextCharacteristic)
					.d(new GlucoseMeasurementContextDataCallback() {


						@Override
						public void j(final BluetoothDevice device,
									  final int sequenceNumber,
									  final b.a carbohydrate,
									  final Float carbohydrateAmount,
									  final b.c_2 meal,
									  final b.e_2 tester,
									  final b.b_2 health,
									  final Integer exerciseDuration,
									  final Integer exerciseIntensity,
									  final b.d_2 medicationId,
									  final Float medicationQuantity,
									  final Integer medicationUnit,
									  final Float hbA1c) {
							// Find a record with corresponding sequence number
							final GlucoseRecord record = readings.get(sequenceNumber);
							// Context for a sequence number with no stored measurement is dropped.
							if (record == null) {
								Log.w(logTag, "Context information with unknown sequence number: " + sequenceNumber);
								return;
							}
							record.measurementContext = new GlucoseRecord.MeasurementContext();

							handler.post(() -> g.onSyncComplete(device));
						}


						@Override
						public void v(final BluetoothDevice device, final Data data) {
							e1(10, "\"" + GlucoseContextFormatter.format(data) + "\" received");
							super.v(device, data);
						}
					});

			o1(recordAccessCharacteristic)
					.d(new RecordAccessControlPointDataCallback() {
						@Override
						public void s(final BluetoothDevice device,
									  final int numberOfRecords) {
							g.onRecordCountReceived(device, numberOfRecords);
							// Resumes after the highest stored sequence number; e.g. stored keys
							// 5, 6, 7 request from 8. With nothing stored, a.c() is used instead.
							if (numberOfRecords > 0) {
								if (readings.size() > 0) {
									final int next = readings.keyAt(readings.size() - 1) + 1;
									t1(recordAccessCharacteristic, a.e(next)).d();
								} else {
									t1(recordAccessCharacteristic, a.c()).d();
								}
							} else {
								g.onReadingsReady(device);
							}
						}

						@Override
						public void r(final BluetoothDevice device, final int requestCode) {
							// Request code 3 reports onDeviceDisconnecting; every other completed
							// request reports onReadingsReady.
							if (requestCode != 3) {
								g.onReadingsReady(device);
							} else {
								g.onDeviceDisconnecting(device);
							}
						}

						@Override
						public void p(final BluetoothDevice device, final int requestCode, final int errorCode) {
							e1(Log.WARN, "Record Access operation failed (error " + errorCode + ")");
							// Error 2 is reported as onRecordOperationStarted; any other error as
							// onDeviceConnected.
							if (errorCode == 2) {
								g.onRecordOperationStarted(device);
							} else {
								g.onDeviceConnected(device);
							}
						}

						@Override
						public void t(final BluetoothDevice device, final int numberOfRecords) {
							g.onReadingsReady(device);
						}

						@Override
						public void v(final BluetoothDevice device, final Data data) {
							e1(10, "\"" + CommandFormatter.format(data) + "\" received");
							super.v(device, data);
						}
					});

			// The measurement and context subscriptions are queued ahead of the record access one,
			// so they are in place before any record request written after setup.
			q0(glucoseMeasurementCharacteristic).d();
			q0(glucoseContextCharacteristic).d();

			s0 request = p0(recordAccessCharacteristic);
			request.u((device, error) -> onIndicationsEnableFailed(device, error));
			request.d();

			q0(manufacturerNameCharacteristic).d();
			q0(modelNumberCharacteristic).d();
		}
	};

}
