/*
 * Whether an operation is idle or currently in progress.
 */
package com.fenvevik.devicesync.operation;

public enum OperationStatus {
    IDLE, IN_PROGRESS
}
