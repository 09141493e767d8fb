/*
 * Float pair low and high with value equality, mutable through setters; no check keeps low at or
 * below high.
 */
package com.fenbedex.fenbedex.profile;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class Objective {
    private float high;
    private float low;

    public Objective() {
        // Mask 3 sets both bounds to 0.0f.
        this(0.0f, 0.0f, 3, null);
    }

    public Objective(float low, float high) {
        this.low = low;
        this.high = high;
    }

    // Each bit set in mask replaces the matching argument with its default value.
    public Objective(float low, float high, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? 0.0f : low, (mask & 2) != 0 ? 0.0f : high);
    }

    public final float getHigh() {
        return this.high;
    }

    public final float getLow() {
        return this.low;
    }

    public final void setHigh(float high) {
        this.high = high;
    }

    public final void setLow(float low) {
        this.low = low;
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof Objective) {
                Objective objective = (Objective) other;
                // Low is compared before high with Float.compare, so NaN equals NaN and 0.0f
                // differs from -0.0f.
                if (Float.compare(this.low, objective.low) == 0) {
                    if (Float.compare(this.high, objective.high) == 0) {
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
        // Example: low 0.0f and high 0.0f hash to 0 * 31 + 0 = 0; the hash stays consistent with
        // equals because both rest on the float bit patterns.
        return (Float.floatToIntBits(this.low) * 31) + Float.floatToIntBits(this.high);
    }

    @Override
    public String toString() {
        return "Objective(low=" + this.low + ", high=" + this.high + ")";
    }

    /**
     * getMin and getMax are aliases of getLow and getHigh.
     */
    public final float getMin() { return getLow(); }
    public final float getMax() { return getHigh(); }
}
