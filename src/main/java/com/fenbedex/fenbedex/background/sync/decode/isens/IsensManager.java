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

import no.nordicsemi.android.ble.common.b.c.a;
import no.nordicsemi.android.ble.common.b.c.b;
import no.nordicsemi.android.ble.common.callback.DateTimeDataCallback;
import no.nordicsemi.android.ble.common.callback.RecordAccessControlPointDataCallback;
import no.nordicsemi.android.ble.common.callback.glucose.GlucoseMeasurementContextDataCallback;
import no.nordicsemi.android.ble.common.callback.glucose.GlucoseMeasurementDataCallback;
import no.nordicsemi.android.ble.data.Data;
import no.nordicsemi.android.ble.g0;
import no.nordicsemi.android.ble.i0;
import no.nordicsemi.android.ble.s0;
import no.nordicsemi.android.ble.t0.c_2;

/**
 * BLE manager for iSens glucose meters.
 */
public class IsensManager extends BatteryManager<IsensManagerCallbacks> {

    /**
     * One shared manager per process. getInstance keeps the Context from the first call and
     * ignores the Context of any later call.
     */
    private static IsensManager instance;
    public static final UUID GLUCOSE_SERVICE_UUID = UUID.fromString("00001808-0000-1000-8000-00805f9b34fb");
    static final UUID GLUCOSE_MEASUREMENT_UUID = UUID.fromString("00002A18-0000-1000-8000-00805f9b34fb");
    static final UUID GLUCOSE_CONTEXT_UUID = UUID.fromString("00002A34-0000-1000-8000-00805f9b34fb");
    static final UUID RACP_UUID = UUID.fromString("00002A52-0000-1000-8000-00805f9b34fb");

    static final UUID DEVICE_INFO_SERVICE_UUID = UUID.fromString("0000180A-0000-1000-8000-00805f9b34fb");
    static final UUID SERIAL_NUMBER_UUID = UUID.fromString("00002A25-0000-1000-8000-00805f9b34fb");
    static final UUID SOFTWARE_REVISION_UUID = UUID.fromString("00002A28-0000-1000-8000-00805f9b34fb");

    static final UUID ISENS_SERVICE_UUID = UUID.fromString("0000FFF0-0000-1000-8000-00805f9b34fb");
    static final UUID ISENS_CHARACTERISTIC_UUID = UUID.fromString("0000FFF1-0000-1000-8000-00805f9b34fb");

    BluetoothGattCharacteristic glucoseMeasurementCharacteristic, glucoseContextCharacteristic, racpCharacteristic;
    BluetoothGattCharacteristic serialNumberCharacteristic, softwareRevisionCharacteristic;
    BluetoothGattCharacteristic isensCharacteristic;
    /**
     * Keyed by sequence number. SparseArray keeps its keys in ascending order, so the last key is
     * the highest stored number, and the Record Access Control Point callback resumes from it.
     */
    final SparseArray<GlucoseRecord> records = new SparseArray<>();

    private IsensManager(Context context) {
        super(context);
    }

    public static IsensManager getInstance(Context context) {
        if(instance == null){
            instance = new IsensManager(context);
        }
        return instance;
    }

    private final BatteryManager<IsensManagerCallbacks>.BatteryCallbacks batteryCallbacks = new BatteryCallbacks() {
		@Override
		protected void clearCharacteristics() {
            // discoverCharacteristics only assigns handles for services it finds. Without this
            // reset, a reconnect to a device lacking a service would keep the handle from the
            // previous connection.
            glucoseMeasurementCharacteristic = glucoseContextCharacteristic = racpCharacteristic = null;
            serialNumberCharacteristic = softwareRevisionCharacteristic = null;
            isensCharacteristic = null;
        }

		@Override
		protected void onDeviceReady() {
			super.onDeviceReady();

			// enable notifications for glucose measurements
			p1(glucoseMeasurementCharacteristic)
				.d(new GlucoseMeasurementDataCallback() {

                    // When context information follows, completion is signalled by the context
                    // callback instead, so each measurement completes once.
                    private void completeIfNotMore(final boolean moreData, final BluetoothDevice device) {
                        if (!moreData) {
                            g.onDataCompleted(device);
                        }
                    }

                    @Override
                    public void h(@NonNull final BluetoothDevice device, final int sequenceNumber, @NonNull final Calendar timestamp,
                                  @Nullable final Float glucoseConcentration, @Nullable final Integer unit,
                                  @Nullable final Integer type, @Nullable final Integer sampleLocation,
                                  @Nullable final a.a_2 sensorStatusAnnunciation, final boolean moreData) {
                        // not used
                    }

                    @Override
                    public void v(@NonNull final BluetoothDevice device, @NonNull final Data data) {
                        log(10, "\"" + GlucoseFormatter.format(data) + "\" received");
                        super.v(device, data);

                        // The 10 bytes are 1 byte of flags, 2 of sequence number and 7 of base
                        // time, as in the standard Glucose Measurement layout.
                        if (data.i() < 10) { // flags + sequence number + base time
                            w(device, data);
                            return;
                        }
                        final int flags = data.d(17, 0); // UINT8
                        // Flag bits of the Glucose Measurement format. The optional fields appear
                        // in this order: time offset, concentration with type and location, then
                        // sensor status.
                        final boolean timeOffsetPresent = (flags & 0x01) != 0;
                        final boolean glucoseConcentrationAndTypeAndSampleLocationPresent = (flags & 0x02) != 0;
                        final boolean glucoseConcentrationUnitMolL = (flags & 0x04) != 0;
                        final boolean sensorStatusAnnunciationPresent = (flags & 0x08) != 0;
                        final boolean contextInformationFollows = (flags & 0x10) != 0;

                        // Inconsistency detected
                        if (data.i() < 10 + (timeOffsetPresent ? 2 : 0) + (glucoseConcentrationAndTypeAndSampleLocationPresent ? 3 : 0) + (sensorStatusAnnunciationPresent ? 2 : 0)) {
                            // Reached when the flags promise more bytes than arrived. Time offset
                            // plus concentration needs 10 + 2 + 3 = 15 bytes, and 17 with sensor
                            // status.
                            w(device, data);
                            return;
                        }
                        int offset = 0;
                        // Read the values
                        final int sequenceNumber = data.d(18, offset + 1); // UINT16
                        // The base time starts at byte 3, after the flags (byte 0) and the
                        // sequence number (bytes 1–2). The offset then skips all 10 fixed bytes.
                        final Calendar timestamp = DateTimeDataCallback.x(data, 3);
                        offset += 10;

                        // Validate the date time data
                        if (timestamp == null) {
                            // An unparseable date rejects the whole packet, so no record is stored
                            // for this sequence number.
                            w(device, data);
                            return;
                        }

                        if (timeOffsetPresent) {
                            final int timeOffset = data.d(34, offset); // SINT16, offset is checked
                            // The offset is in minutes and is added to the base time. For example,
                            // -60 moves the reading one hour earlier.
                            timestamp.add(Calendar.MINUTE, timeOffset);
                            offset += 2;
                        }
                        Float glucoseConcentration = null;
                        Integer unit = null, type = null, sampleLocation = null;
                        if (glucoseConcentrationAndTypeAndSampleLocationPresent) {
                            glucoseConcentration = data.c(50, offset); // SFLOAT, offset is checked
                            int typeAndLocation = data.d(17, offset + 2);
                            // 0 = kg/L, 1 = mol/L
                            unit = glucoseConcentrationUnitMolL ? 1 : 0;
                            // The low nibble is the type and the high nibble is the location. For
                            // example, 0x51 gives type 1 and location 5.
                            type = typeAndLocation & 0x0F;
                            sampleLocation = typeAndLocation >> 4;
                            offset += 3;
                        }
                        a.a_2 sensorStatusAnnunciation = null;
                        if (sensorStatusAnnunciationPresent) {
                            // Sensor status is the last optional field, so the offset is not
                            // advanced after it.
                            final int status = data.d(18, offset); // UINT16, offset is checked
                            sensorStatusAnnunciation = new a.a_2(status);
                        }

                        // Read the core values
                        final GlucoseRecord record = new GlucoseRecord();
                        record.sequenceNumber = sequenceNumber;
                        record.timestamp = timestamp;
                        // An absent concentration is stored as 0 with unit 0.
                        record.concentration = glucoseConcentration != null ?  glucoseConcentration : 0;
                        record.unit = unit != null ? unit : 0;

                        // Save the core values
                        records.put(record.sequenceNumber, record);

                        // The record was stored above under its sequence number, replacing any
                        // earlier record with the same number.
                        final boolean moreData = contextInformationFollows;
                        // Posted so that completion runs on the handler's looper after this
                        // callback returns.
                        handler.post(() -> completeIfNotMore(moreData, device));
                    }
                });

			p1(glucoseContextCharacteristic)
					.d(new GlucoseMeasurementContextDataCallback() {

                        private void notifyCompleted(final BluetoothDevice device) {
                            g.onDataCompleted(device);
                        }

                        @Override
                        public void j(@NonNull final BluetoothDevice device,
									  final int sequenceNumber,
									  @Nullable final b.a carbohydrate,
									  @Nullable final Float carbohydrateAmount,
									  @Nullable final b.c_2 meal,
									  @Nullable final b.e_2 tester,
									  @Nullable final b.b_2 health,
									  @Nullable final Integer exerciseDuration,
									  @Nullable final Integer exerciseIntensity,
									  @Nullable final b.d_2 medication,
									  @Nullable final Float medicationValue,
									  @Nullable final Integer medicationUnit,
									  @Nullable final Float hbA1c) {
                            // Context is matched by sequence number. Context for a measurement
                            // that was rejected or cleared is logged and dropped without
                            // completing.
                            final GlucoseRecord record = records.get(sequenceNumber);
                            if (record == null) {
                                Log.w("GlucoseManager", "Context information with unknown sequence number: " + sequenceNumber);
                                return;
                            }

                            record.context = new GlucoseRecord.MeasurementContext();

                            // This completes measurements whose flags said context would follow.
                            handler.post(() -> notifyCompleted(device));
                        }

                        @Override
                        public void v(@NonNull final BluetoothDevice device, @NonNull final Data data) {
                            log(10, "\"" + GlucoseContextFormatter.format(data) + "\" received");
                            super.v(device, data);
                        }
                    });

			o1(racpCharacteristic)
					.d(new RecordAccessControlPointDataCallback() {
						@Override
						public void s(@NonNull final BluetoothDevice device, final int numberOfRecords) {
							g.onRecordCountReceived(device, numberOfRecords);
							if (numberOfRecords > 0) {
								// Request the records not read yet
                                i0 request;
								// With records already held, only numbers above the highest stored
								// one are requested.
								if (records.size() > 0) {
									// For example, if 1..42 are stored, the request starts at 43.
									final int lastSequenceNumber = records.keyAt(records.size() - 1) + 1;
									request = t1(racpCharacteristic, no.nordicsemi.android.ble.common.a.a.e(lastSequenceNumber));
								} else {
									request = t1(racpCharacteristic, no.nordicsemi.android.ble.common.a.a.c());
								}
								request.d();
							} else {
								// No records on the device
								g.onNoRecordsFound(device);
							}
						}

						@Override
						public void r(@NonNull final BluetoothDevice device, final int responseCode) {
							// Any code other than 3 goes to onNoRecordsFound, where IsensSyncTask
							// checks whether every expected record has arrived.
							if (responseCode != 3)
								g.onNoRecordsFound(device);
							else
								g.onAbortDone(device);
						}

						@Override
						public void t(@NonNull final BluetoothDevice device, final int errorCode) {
							g.onNoRecordsFound(device);
						}

						@Override
						public void p(@NonNull final BluetoothDevice device, final int request, final int errorCode) {
							log(5, "Record Access operation failed (error " + errorCode + ")");
							if (errorCode == 2)
								g.onRecordAccessNotSupported(device);
							else
								g.onRecordAccessFailed(device);
						}

						@Override
						public void v(@NonNull final BluetoothDevice device, @NonNull final Data data) {
							log(10, "\"" + CommandFormatter.format(data) + "\" received");
							super.v(device, data);
						}
					});

			p1(isensCharacteristic)
					.d(new c_2() {
						@Override
						public void v(@NonNull BluetoothDevice device, @NonNull Data data) {
							// 0x05 from the meter starts a full resync
							if (data.d(17, 0) == 0x05) {
								// Order matters. The listener checks the current records first,
								// and then requestAllRecords clears them and reports
								// onNoRecordsFound again.
								g.onNoRecordsFound(device);
								requestAllRecords();
							}
						}
					});

			// enable notifications
			q0(glucoseMeasurementCharacteristic)
					.d();
			q0(glucoseContextCharacteristic)
					.d();

			// enable indications on the Record Access Control Point
			final s0 request = p0(racpCharacteristic);
			// Failure is only logged. Nothing is retried.
			request.u((device, status) -> {
				log(5, "Failed to enabled Record Access Control Point indications (error " + status + ")");
			});
			request.d();
			q0(isensCharacteristic)
					.d();
		}

		@Override
		protected boolean isContextCharacteristicPresent(final BluetoothGatt gatt) {
			// The result of super is ignored. Only the local context handle decides the result.
			super.isContextCharacteristicPresent(gatt);
			return glucoseContextCharacteristic != null;
		}

		@Override
		public boolean discoverCharacteristics(BluetoothGatt gatt) {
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

			// Only measurement and Record Access Control Point are required. The context,
			// device-info and iSens handles may stay null.
			return glucoseMeasurementCharacteristic != null && racpCharacteristic != null;
		}
	};

	/**
	 * Handler() binds to the looper of the thread that constructs the manager, and posted
	 * completions run there.
	 */
	Handler handler = new Handler();

    @Override
    protected BatteryCallbacks getCallbacks() {
        return batteryCallbacks;
    }

	private void logSentData(final BluetoothDevice device, @NonNull final Data data) {
		log(10, "\"" + CommandFormatter.format(data) + "\" sent");
	}

    /**
     * Also reports onNoRecordsFound, so a listener comparing counts sees an empty set.
     */
    public void clearRecords() {
        records.clear();
        g.onNoRecordsFound(t0());
    }

    public void requestAllRecords() {
        // Does nothing until discovery has found the Record Access Control Point.
        if (racpCharacteristic == null)
            return;

        // Cleared first, so the stored count restarts at zero and can be compared with the meter's
        // count.
        clearRecords();
        g.onOperationStarted(t0());

        final s0 request = t1(racpCharacteristic, no.nordicsemi.android.ble.common.a.a.d());
		request.A((device, data) -> logSentData(device, data));
        request.d();
    }

    /**
     * Returns the live array, not a copy. IsensSyncTask clones it before iterating.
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
		// Nothing is read without the characteristic, and then onVersionReceived never fires.
		if (softwareRevisionCharacteristic != null) {
			final g0 request = l1(softwareRevisionCharacteristic);
			request.x(new c_2() {
				@Override
				public void v(@NonNull final BluetoothDevice device, @NonNull final Data data) {
					final String value = data.e(0);
					if (value != null) {
						// The major version is the text before the first '.', so "2.1" gives 2.
						// Non-numeric text throws NumberFormatException.
						final int version = Integer.parseInt(value.split("\\.")[0]);
						// Only major version 1 with the iSens characteristic, or a version below
						// 1, reaches onVersionReceived. The other branches leave IsensSyncTask's
						// timeout uncancelled.
						if (version > 1) {
							g.n(device);
							n0().d();
						} else if (version >= 1 && isensCharacteristic == null) {
							g.n(device);
							n0().d();
						}
						else {
							g.onVersionReceived(device, version);
						}
					}
				}
			});
			request.d();
		}
	}
}
