package com.fenvevik.devicesync.command;

import com.fenvevik.devicesync.ble.BleServices;
import com.fenvevik.devicesync.ble.GattUuids;
import com.fenvevik.devicesync.packet.OutgoingPacket;
import com.fenvevik.devicesync.packet.ResponsePacket;
import com.fenvevik.devicesync.enumeration.CommandType;
import com.fenvevik.devicesync.enumeration.OneTouchDeviceType;

import java.util.UUID;

/**
 * The base class for device commands.
 */
public abstract class DeviceCommand {

    private boolean secureFlag;

    private OutgoingPacket response;

    private ResponsePacket parsedResponse;

    protected OneTouchDeviceType deviceType;

    protected UUID serviceUuid = GattUuids.SERVICE_UUID;

    protected UUID characteristicUuid = BleServices.CHARACTERISTIC_UUID;

    /**
     * The DeviceCommand constructor.
     */
    public DeviceCommand () {
        super();

        UUID secondaryCharacteristicUuid = BleServices.SECONDARY_CHARACTERISTIC_UUID;
    }

    /**
     * Get the command type.
     *
     * @return The command type.
     */
    public abstract CommandType getCommandType ();

    /**
     * Get the response packet.
     *
     * @return The response packet.
     */
    public OutgoingPacket getResponse () {
        return this.response;
    }

    /**
     * Set the OneTouch device type.
     *
     * @param deviceType
     *            The OneTouch device type.
     */
    public void setDeviceType (OneTouchDeviceType deviceType) {
        this.deviceType = deviceType;
    }

    /**
     * Hook that subclasses may override; the default does nothing.
     *
     * @param deviceUuid
     *            The UUID.
     */
    protected void onUuidSet (UUID deviceUuid) {

    }

    /**
     * Set the response packet.
     *
     * @param bytes
     *            The response packet bytes.
     * @param isSecure
     *            A flag indicating whether the packet is secure.
     */
    public void setResponse (byte[] bytes, boolean isSecure) {
        this.secureFlag = isSecure;
        this.response = new OutgoingPacket(bytes);
        this.parsedResponse = new ResponsePacket(this.response.getPayload());
    }

    /**
     * Get the parsed response packet.
     *
     * @return The parsed response packet.
     */
    public ResponsePacket getParsedResponse () {
        return this.parsedResponse;
    }

    /**
     * Set the device characteristic UUID.
     *
     * @param characteristicUuid
     *            The device characteristic UUID.
     */
    protected void setCharacteristicUuid (UUID characteristicUuid) {
        this.characteristicUuid = characteristicUuid;
    }

    /**
     * Get the device characteristic UUID.
     *
     * @return The device characteristic UUID.
     */
    public UUID getCharacteristicUuid () {
        return this.characteristicUuid;
    }

    /**
     * Set the device service UUID.
     *
     * @param serviceUuid
     *            The device service UUID.
     */
    protected void setServiceUuid (UUID serviceUuid) {
        this.serviceUuid = serviceUuid;
    }

    /**
     * Get the device service UUID.
     *
     * @return The device service UUID.
     */
    public UUID getServiceUuid () {
        return this.serviceUuid;
    }

    /**
     * Get a flag indicating whether the packet is secure.
     *
     * @return A flag indicating whether the packet is secure.
     */
    public boolean isSecure () {
        return this.secureFlag;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString () {
        return getCommandType().toString();
    }
}
