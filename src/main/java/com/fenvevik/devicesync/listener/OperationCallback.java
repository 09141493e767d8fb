/*
 * Single callback signalling that an operation has finished.
 */
package com.fenvevik.devicesync.listener;

public interface OperationCallback {
    void onOperationComplete();
}
