package com.fenvevik.devicesync.config;

/** Build settings of the SDK. The symmetric key is a neutral placeholder (no vendor key is shipped). */
public enum Brand {
    LICENSE_NATIVE_LIBRARY("license"),
    LOGGING_NATIVE_LIBRARY("logging"),
    ENCRYPTION_SYMMETRIC_KEY("0000000000000000");

    private final String value;

    Brand(String value) {
        this.value = value;
    }

    public String getLibraryName() {
        return value;
    }

    public String getValue() {
        return value;
    }
}
