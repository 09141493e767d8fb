/*
 * Float pair from and to with value equality, mutable through setters; no check orders the two
 * values.
 */
package com.fenbedex.fenbedex.profile;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class DiabTarget {
    private float from;
    private float to;

    public DiabTarget() {
        // Mask 3 sets both values to 0.0f.
        this(0.0f, 0.0f, 3, null);
    }

    public DiabTarget(float from, float to) {
        this.from = from;
        this.to = to;
    }

    // Each bit set in mask replaces the matching argument with its default value.
    public DiabTarget(float from, float to, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? 0.0f : from, (mask & 2) != 0 ? 0.0f : to);
    }

    public final float getFrom() {
        return this.from;
    }

    public final float getTo() {
        return this.to;
    }

    public final void setFrom(float from) {
        this.from = from;
    }

    public final void setTo(float to) {
        this.to = to;
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof DiabTarget) {
                DiabTarget diabTarget = (DiabTarget) other;
                // Float.compare makes NaN equal to NaN but 0.0f unequal to -0.0f, so a target
                // built with -0.0f differs from the default.
                if (Float.compare(this.from, diabTarget.from) == 0) {
                    if (Float.compare(this.to, diabTarget.to) == 0) {
                        return true;
                    }
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // floatToIntBits matches Float.compare's notion of equality, so equal targets hash alike;
        // the default (0.0f, 0.0f) hashes to 0.
        return (Float.floatToIntBits(this.from) * 31) + Float.floatToIntBits(this.to);
    }

    @Override
    public String toString() {
        return "DiabTarget(from=" + this.from + ", to=" + this.to + ")";
    }

    /**
     * getLow and getHigh are aliases of getFrom and getTo.
     */
    public final float getLow() { return getFrom(); }
    public final float getHigh() { return getTo(); }
}
