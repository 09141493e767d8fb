/*
 * Post subclass carrying one float glucose reading, with equals, hashCode and toString that look
 * only at that reading.
 */
package com.fenbedex.fenbedex.e.g;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class PostFeedGlucose extends Post {
    private float glucose;

    public PostFeedGlucose() {
        // Mask 1 replaces the argument, so the reading starts at 0.0f.
        this(0.0f, 1, null);
    }

    public PostFeedGlucose(float glucose) {
        this.glucose = glucose;
    }

    // Each bit set in mask replaces the matching argument with its default value.
    public PostFeedGlucose(float glucose, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? 0.0f : glucose);
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof PostFeedGlucose) {
                // Float.compare treats NaN as equal to NaN and 0.0f as different from -0.0f;
                // inherited Post fields such as date and likes take no part, so two posts with the
                // same reading are equal.
                if (Float.compare(this.glucose, ((PostFeedGlucose) other).glucose) == 0) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return Float.floatToIntBits(this.glucose);
    }

    public final float getGlucose() {
        return this.glucose;
    }

    public final void setGlucose(float glucose) {
        this.glucose = glucose;
    }

    @Override
    public String toString() {
        return "PostFeedGlucose(rate=" + this.glucose + ")";
    }

    public final float getValue() { return glucose; }
}
