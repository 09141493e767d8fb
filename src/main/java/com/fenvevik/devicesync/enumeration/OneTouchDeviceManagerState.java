/*
 * States the device manager reports through its listener's onStateChanged.
 */
package com.fenvevik.devicesync.enumeration;

public enum OneTouchDeviceManagerState {
    NOT_READY, READY, BLUETOOTH_OFF, BLUETOOTH_NOT_SUPPORTED
}
