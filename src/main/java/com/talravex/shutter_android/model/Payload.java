package com.talravex.shutter_android.model;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class Payload {
    public final String getValue() {
        return value;
    }

    private final String value;

    public Payload(String value) {
        this.value = value;
    }

    // Default-argument constructor: bit 0 of the mask means the value was omitted
    public Payload(String value, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? null : value);
    }

    /**
     * Passes mask 1, so the no-argument form always stores a null value.
     */
    public Payload() {
        this(null, 1, null);
    }
}
