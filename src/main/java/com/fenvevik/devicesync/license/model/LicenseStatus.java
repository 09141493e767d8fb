/*
 * Licence states: active, inactive, expired or terminated.
 */
package com.fenvevik.devicesync.license.model;

public enum LicenseStatus {
    ACTIVE, INACTIVE, EXPIRED, TERMINATE
}
