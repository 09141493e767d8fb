/*
 * Error states a glucose record can report; NO_ERROR means none.
 */
package com.fenvevik.devicesync.enumeration;

public enum BloodGlucoseRecordError {
    NO_ERROR, HIGH_GLUCOSE, LOW_GLUCOSE
}
