package com.fenvevik.devicesync.devicemodel;

import com.fenvevik.devicesync.ble.GattUuids;
import com.fenvevik.devicesync.brand.Brand;
import com.fenvevik.devicesync.enumeration.OneTouchDeviceType;
import com.fenvevik.devicesync.model.DeviceProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Factory to create device model definitions based on the OneTouch family of device types.
 *
 */
public class DeviceModelFactory {

    /**
     * Create a descriptor based on the OT device type.
     *
     * @param deviceType the OT device type.
     * @return a device model based on the given device type.
     */
    public static DeviceProfile createDescriptor(final OneTouchDeviceType deviceType) {
        List<UUID> uuids = new ArrayList<>();

        List<String> names = new ArrayList<>();
        names.add(Brand.ONE_TOUCH.getDisplayName());

        switch(deviceType) {

            case VERIO_FLEX:
            case SELECT_PLUS_FLEX:
            case ULTRA_PLUS_FLEX:
            case VERIO_REFLECT:
            case ULTRA_PLUS_REFLECT:

                uuids.add(GattUuids.DATA_SERVICE);
                uuids.add(GattUuids.DEVICE_INFO_SERVICE);
                break;
        }

        DeviceProfile.Builder builder = new DeviceProfile.Builder();
        builder.setDeviceType(deviceType);
        builder.setUuids(uuids);
        builder.setNames(names);
        return builder.build();
    }
}
