/*
 * Gathers address, name, serial and model numbers, firmware version, device type and raw bytes
 * through chained setters, then passes all seven to the OneTouchDevice constructor in build. Any
 * field not set is passed as null.
 */
package com.fenvevik.devicesync.model;

import com.fenvevik.devicesync.enumeration.OneTouchDeviceType;

/**
 * <p>
 * A builder used to create a {@link OneTouchDevice}.
 *
 */
public final class OneTouchDeviceBuilder {

    private String address = null;
    private String name = null;
    private String serialNumber = null;
    private String modelNumber = null;
    private String firmwareVersion = null;
    private OneTouchDeviceType deviceType = null;
    private byte[] rawData = null;

    /**
     * The argument order here must match the OneTouchDevice constructor; swapping two String
     * values, such as serial and model number, would still compile.
     */
    public OneTouchDevice build() {
        return new OneTouchDevice(address, name, serialNumber, modelNumber, firmwareVersion, deviceType, rawData);
    }

    public OneTouchDeviceBuilder setDeviceType(OneTouchDeviceType deviceType) {
        this.deviceType = deviceType;
        return this;
    }

    public OneTouchDeviceBuilder setAddress(String address) {
        this.address = address;
        return this;
    }

    /**
     * The builder keeps the caller's array itself, not a copy, and passes that same reference on
     * in build.
     */
    public OneTouchDeviceBuilder setRawData(byte[] rawData) {
        this.rawData = rawData;
        return this;
    }

    public OneTouchDeviceBuilder setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
        return this;
    }

    public OneTouchDeviceBuilder setName(String name) {
        this.name = name;
        return this;
    }

    public OneTouchDeviceBuilder setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
        return this;
    }

    public OneTouchDeviceBuilder setModelNumber(String modelNumber) {
        this.modelNumber = modelNumber;
        return this;
    }
}
