package com.fenbedex.fenbedex.parsing;

import com.fenbedex.fenbedex.manager.DataManager;
import kotlin.jvm.internal.Intrinsics;

public final class DeviceTypeParser {
    /**
     * Maps by exact, case-sensitive match on each DeviceType's toString. Any value outside these
     * five constants throws, so a new device type must be added here.
     */
    public static final DataManager.DeviceType parseDeviceType(String value) throws Exception {
        Intrinsics.checkParameterIsNotNull(value, "value");
        if (Intrinsics.areEqual(value, DataManager.DeviceType.clipsuline.toString())) {
            return DataManager.DeviceType.clipsuline;
        } else if (Intrinsics.areEqual(value, DataManager.DeviceType.gluconext.toString())) {
            return DataManager.DeviceType.gluconext;
        } else if (Intrinsics.areEqual(value, DataManager.DeviceType.blemeter.toString())) {
            return DataManager.DeviceType.blemeter;
        } else if (Intrinsics.areEqual(value, DataManager.DeviceType.scale.toString())) {
            return DataManager.DeviceType.scale;
        } else if (Intrinsics.areEqual(value, DataManager.DeviceType.nfcpencil.toString())) {
            return DataManager.DeviceType.nfcpencil;
        } else {
            throw new Exception("UNKNOWN DEVICE TYPE");
        }
    }
}
