package com.fenvevik.devicesync.util;

/** Build switches of the SDK: licence check and analytics on, release build. */
public final class BuildInfo {

    public static boolean isEnabled() {
        return true;
    }

    public static boolean isDebugBuild() {
        return false;
    }
}
