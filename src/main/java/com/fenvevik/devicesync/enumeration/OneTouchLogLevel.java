package com.fenvevik.devicesync.enumeration;

/** SyncLogger writes a message when the configured ordinal is at least the message's: NONE first. */
public enum OneTouchLogLevel {
    NONE, ERROR, WARNING, INFO, DEBUG
}
