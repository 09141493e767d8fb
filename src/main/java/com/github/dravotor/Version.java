/*
 * Represents a three-part version number. It compares major, then minor, then patch level, and
 * prints as major.minor.patchLevel.
 */
package com.github.dravotor;

public class Version implements Comparable<Version> {

    private Integer major;
    private Integer minor;
    private Integer patchLevel;

    public Version(final Integer major, final Integer minor, final Integer patchLevel) {

        this.major = major;
        this.minor = minor;
        this.patchLevel = patchLevel;
    }

    @Override
    final public int compareTo(final Version o) {

        // The comparison is numeric, so 1.10.0 sorts after 1.9.0, unlike a string comparison.
        final int result = major.compareTo(o.major);
        if (result != 0) {
            return result;
        }
        final int minorResult = minor.compareTo(o.minor);
        if (minorResult != 0) {
            return minorResult;
        }
        return patchLevel.compareTo(o.patchLevel);
    }

    @Override
    final public String toString() {

        return String.valueOf(major) + "." + String.valueOf(minor) + "." + String.valueOf(patchLevel);
    }
}
