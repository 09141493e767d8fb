/*
 * Callback for the two network steps: analytics sent and events uploaded.
 */
package com.fenvevik.devicesync.network;

public interface SyncCallback {
    void onAnalyticsSent();

    void onEventsUploaded();
}
