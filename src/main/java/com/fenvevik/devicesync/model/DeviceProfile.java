/*
 * Holds the service UUIDs and names of a device kind. The constructor is private, so the nested
 * Builder is the only way to create one.
 */
package com.fenvevik.devicesync.model;

import com.fenvevik.devicesync.enumeration.OneTouchDeviceType;

import java.util.List;
import java.util.UUID;

public class DeviceProfile {
    private List<UUID> uuids;
    private List<String> names;

    /**
     * The list references are stored as given, so later changes the caller makes to those lists
     * show through the getters; a list that is never set stays null.
     */
    private DeviceProfile(OneTouchDeviceType deviceType, List<UUID> uuids, List<String> names) {
        this.uuids = uuids;
        this.names = names;
    }

    public List<String> getNames() {
        return names;
    }

    public List<UUID> getUuids() {
        return uuids;
    }

    public static final class Builder {
        private OneTouchDeviceType deviceType;
        private List<UUID> uuids;
        private List<String> names;

        public Builder() {
        }

        public Builder setDeviceType(OneTouchDeviceType val) {
            deviceType = val;
            return this;
        }

        public Builder setNames(List<String> val) {
            names = val;
            return this;
        }

        public DeviceProfile build() {
            return new DeviceProfile(deviceType, uuids, names);
        }

        public Builder setUuids(List<UUID> uuids) {
            this.uuids = uuids;
            return this;
        }
    }

}
