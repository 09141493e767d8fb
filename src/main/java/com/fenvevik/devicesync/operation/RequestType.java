/*
 * Kinds of request: reading info or glucose, or writing clock or target range.
 */
package com.fenvevik.devicesync.operation;

public enum RequestType {
    READING_INFO, WRITING_CLOCK, WRITING_TARGET_RANGE, READING_BLOOD_GLUCOSE
}
