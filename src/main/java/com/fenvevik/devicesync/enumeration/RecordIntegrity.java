/*
 * Three outcomes for a record's integrity check: not corrupt, corrupt, or error.
 */
package com.fenvevik.devicesync.enumeration;

public enum RecordIntegrity {
    NOT_CORRUPT(0),
    CORRUPT(1),

    ERROR(2);

    RecordIntegrity(int integrity) {

    }
}
