/*
 * Maps a device type string to the AppState.DeviceType constant whose toString() equals it
 * exactly, checking five constants in turn and throwing for anything else.
 */
package com.fenbedex.fenbedex.parsing;

import com.fenbedex.fenbedex.manager.AppState;
import kotlin.jvm.internal.Intrinsics;

public final class DeviceTypeParser {
    public static final AppState.DeviceType parseDeviceType(String value) throws Exception {
        Intrinsics.checkParameterIsNotNull(value, "value");
        // Matching is exact and case-sensitive: a value that differs from the constant's text only
        // in case or by surrounding spaces falls through to the exception.
        if (Intrinsics.areEqual(value, AppState.DeviceType.clipsuline.toString())) {
            return AppState.DeviceType.clipsuline;
        } else if (Intrinsics.areEqual(value, AppState.DeviceType.gluconext.toString())) {
            return AppState.DeviceType.gluconext;
        } else if (Intrinsics.areEqual(value, AppState.DeviceType.blemeter.toString())) {
            return AppState.DeviceType.blemeter;
        } else if (Intrinsics.areEqual(value, AppState.DeviceType.scale.toString())) {
            return AppState.DeviceType.scale;
        } else if (Intrinsics.areEqual(value, AppState.DeviceType.nfcpencil.toString())) {
            return AppState.DeviceType.nfcpencil;
        } else {
            throw new Exception("UNKNOWN DEVICE TYPE");
        }
    }
}
