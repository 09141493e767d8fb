/*
 * Named integer range with start and end, compared by value on all three fields. The name must be
 * non-null at construction, and with no setter for it, it stays fixed afterwards, while start and
 * end remain mutable. No check ties start to end, so either order is accepted.
 */
package com.fenbedex.fenbedex.profile;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class DiabPeriod {
    private int end;
    private String name;
    private int start;

    public DiabPeriod() {
        // Mask 7 replaces all three; the name default is the empty string rather than null, so the
        // non-null check in the main constructor passes.
        this(null, 0, 0, 7, null);
    }

    public DiabPeriod(String name, int start, int end) {
        // Passing a null name straight to this constructor throws before any field is set.
        Intrinsics.checkNotNullParameter(name, "name");
        this.name = name;
        this.start = start;
        this.end = end;
    }

    // Each bit set in mask replaces the matching argument with its default value.
    public DiabPeriod(String name, int start, int end, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? "" : name, (mask & 2) != 0 ? 0 : start, (mask & 4) != 0 ? 0 : end);
    }

    public final int getEnd() {
        return this.end;
    }

    public final int getStart() {
        return this.start;
    }

    public final void setEnd(int end) {
        this.end = end;
    }

    public final void setStart(int start) {
        this.start = start;
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof DiabPeriod) {
                DiabPeriod diabPeriod = (DiabPeriod) other;
                if (Intrinsics.areEqual(this.name, diabPeriod.name)) {
                    if (this.start == diabPeriod.start) {
                        if (this.end == diabPeriod.end) {
                            return true;
                        }
                    }
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        String name = this.name;
        // Example: name "" (hash 0), start 2 and end 5 give (0 * 31 + 2) * 31 + 5 = 67.
        return ((((name != null ? name.hashCode() : 0) * 31) + this.start) * 31) + this.end;
    }

    @Override
    public String toString() {
        return "DiabPeriod(name=" + this.name + ", start=" + this.start + ", end=" + this.end + ")";
    }

    public final int getMin() { return getStart(); }
    public final int getMax() { return getEnd(); }
}
