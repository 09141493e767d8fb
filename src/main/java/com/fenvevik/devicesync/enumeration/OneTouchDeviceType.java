package com.fenvevik.devicesync.enumeration;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum OneTouchDeviceType {

    VERIO_FLEX('Z', "OneTouchVerioFlex"),
    SELECT_PLUS_FLEX('G', "OneTouchSelectPlusFlex"),
    ULTRA_PLUS_FLEX('F', "OneTouchUltraPlusFlex"),
    VERIO_REFLECT('K', "OneTouchVerioReflect"),
    ULTRA_PLUS_REFLECT('P', "OneTouchUltraPlusReflect"),
    UNKNOWN;
    private char code;

    private String jsonKey;

    OneTouchDeviceType() {
    }

    OneTouchDeviceType(char code, String jsonKey) {
        this.code = code;
        this.jsonKey = jsonKey;
    }

    /**
     * Returns the OneTouchDeviceType that matches this character code.
     *
     * @param code character code representing a OneTouch device type.
     * @return the one touch device type code.
     */
    public static OneTouchDeviceType fromCharType(char code) {
        for (OneTouchDeviceType type : values()) {
            if (code == type.code) {
                return type;
            }
        }

        return UNKNOWN;
    }

    /**
     * Returns the OneTouchDeviceType that matches this device type string.
     *
     * @param jsonKey device type string from a JSON file that should look similar to
     *                {@code "OneTouchVerioFlex"}.
     * @return the one touch device type.
     */
    @JsonCreator
    public static OneTouchDeviceType fromJsonKey(String jsonKey) {
        // Jackson uses this as the creator. A null or unmatched key returns null, not UNKNOWN. The
        // null check skips UNKNOWN's key.
        for (OneTouchDeviceType type : values()) {
            if (type.jsonKey != null && type.jsonKey.equals(jsonKey)) {
                return type;
            }
        }

        return null;
    }

    /**
     * Whether the OneTouchDeviceType is a Reflect meter.
     *
     * @return whether the OneTouchDeviceType is a Reflect meter.
     */
    public boolean isReflectMeter() {
        // Compares by jsonKey, so UNKNOWN, whose key is null, returns false.
        return VERIO_REFLECT.jsonKey.equals(jsonKey)
                || ULTRA_PLUS_REFLECT.jsonKey.equals(jsonKey);
    }

    /**
     * UNKNOWN serializes as JSON null.
     */
    @JsonValue
    public String toJsonValue() {
        return jsonKey;
    }

}
