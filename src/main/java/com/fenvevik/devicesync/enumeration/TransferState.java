/*
 * Five transfer states: unknown, begin sequence, transfer, acknowledge and not acknowledge.
 */
package com.fenvevik.devicesync.enumeration;

/**
 * Possible transfer states.
 */
public enum TransferState {
    UNKNOWN,
    BEGIN_SEQUENCE,
    TRANSFER,
    ACKNOWLEDGE,
    NOT_ACKNOWLEDGE
}
