/*
 * Describes one meter by address, advertised name, serial, model number, firmware version, type
 * and raw advertisement bytes. Jackson reads and writes the fields directly with getters hidden,
 * and rebuilds instances through the annotated constructor, so each parameter's property name must
 * match its field. Devices order by address string. Each call to operations() returns a new
 * Operations, which forwards requests for this meter to the OneTouchDeviceManager singleton for
 * the given context.
 */
package com.fenvevik.devicesync.model;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fenvevik.devicesync.enumeration.BloodGlucoseTargetType;
import com.fenvevik.devicesync.enumeration.BloodGlucoseTestType;
import com.fenvevik.devicesync.enumeration.OneTouchDeviceType;

/** A OneTouch meter found by a scan; persisted as JSON by the manager, ordered by its MAC address. */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE)
public class OneTouchDevice implements Comparable<OneTouchDevice> {

    private final String address;
    private final String name;
    private final String serialNumber;
    private final String modelNumber;
    private final String firmwareVersion;
    /**
     * Serialised as "type", which matches the constructor parameter even though the field name
     * differs.
     */
    @JsonProperty("type")
    final OneTouchDeviceType mOneTouchDeviceType;
    private final byte[] rawData;

    @JsonCreator
    OneTouchDevice(@JsonProperty("address") String address, @JsonProperty("name") String name,
                   @JsonProperty("serialNumber") String serialNumber, @JsonProperty("modelNumber") String modelNumber,
                   @JsonProperty("firmwareVersion") String firmwareVersion,
                   @JsonProperty("type") OneTouchDeviceType type, @JsonProperty("rawData") byte[] rawData) {
        this.address = address;
        this.name = name;
        this.serialNumber = serialNumber;
        this.modelNumber = modelNumber;
        this.firmwareVersion = firmwareVersion;
        this.mOneTouchDeviceType = type;
        this.rawData = rawData;
    }

    /** The meter's MAC address. */
    public String getIdentifier() {
        return address;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public OneTouchDeviceType getType() {
        return mOneTouchDeviceType;
    }

    /** The raw advertisement the meter was found with. */
    public byte[] getScanData() {
        return rawData;
    }

    public Operations operations() {
        return new Operations();
    }

    @Override
    public int compareTo(OneTouchDevice other) {
        // Lexicographic on the address strings; two devices with equal addresses compare as 0
        // whatever their other fields.
        return address.compareTo(other.address);
    }

    /** The requests a caller can queue for this meter on the device manager. */
    public class Operations {

        public void getBloodGlucoseRecords(Context context, Integer readingCount, BloodGlucoseTestType testType,
                                           CompletionListener<BloodGlucoseRecordResponse> listener) {
            // Looks up the manager for the caller's context on each call and passes the enclosing
            // device along with the request.
            OneTouchDeviceManager.getInstance(context)
                    .onGlucoseRecordsRequested(OneTouchDevice.this, context, readingCount, testType, listener);
        }

        public void setBloodGlucoseTarget(Context context, BloodGlucoseTargetType targetType, int targetValue,
                                          CompletionListener<?> listener) {
            // The cast is unchecked, so the listener is handed on as CompletionListener<Integer>
            // whatever its declared type argument.
            OneTouchDeviceManager.getInstance(context).onWriteTargetRangeRequested(OneTouchDevice.this, context,
                    targetType, targetValue, (CompletionListener<Integer>) listener);
        }
    }
}
