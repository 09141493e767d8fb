package com.fenvevik.devicesync.enumeration;

/**
 * No explicit codes here. Adding or reordering constants changes ordinal(), and renaming one
 * changes name().
 */
public enum ResultStatus {
    OK,
    // The client does not have the proper authorization to execute the operation described in this request
    NOT_AUTHORIZED,

    // The peripheral does not support the requested operation
    NOT_SUPPORTED,

    // One or more parameters of the request are invalid
    INVALID_PARAMETERS,

    // The peripheral battery level is insufficient to execute the operation described in this request
    INSUFFICIENT_POWER,

    // The peripheral failed to execute the request
    FAILED
}
