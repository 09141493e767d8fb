/*
 * Describes the device command that reads the software revision characteristic from the device
 * information service and reports itself as the matching command type.
 */
package com.fenvevik.devicesync.command.deviceinfo;

import com.fenvevik.devicesync.ble.BleServices;
import com.fenvevik.devicesync.ble.GattUuids;
import com.fenvevik.devicesync.command.DeviceCommand;
import com.fenvevik.devicesync.enumeration.CommandType;

/**
 * Command to read the Software Revision from the device.
 *
 */
public final class ReadSoftwareRevisionCommand extends DeviceCommand {

    public ReadSoftwareRevisionCommand() {
        setServiceUuid(GattUuids.DEVICE_INFO_SERVICE);
        setCharacteristicUuid(BleServices.SOFTWARE_REVISION);
        // The characteristic is passed on again after both UUIDs are set, so the base command sees
        // the final service and characteristic pair.
        onUuidSet(BleServices.SOFTWARE_REVISION);
    }

    @Override
    public CommandType getCommandType() {
        return CommandType.READ_SOFTWARE_REVISION;
    }
}
