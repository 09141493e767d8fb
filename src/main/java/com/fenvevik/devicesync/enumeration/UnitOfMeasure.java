/*
 * Glucose units: milligrams per decilitre or millimoles per litre.
 */
package com.fenvevik.devicesync.enumeration;

public enum UnitOfMeasure {
    MGDL, MMOLL
}
