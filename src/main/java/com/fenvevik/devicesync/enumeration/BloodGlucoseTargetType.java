/*
 * Kinds of glucose target a meter stores: overall and meal-relative bounds.
 */
package com.fenvevik.devicesync.enumeration;

public enum BloodGlucoseTargetType {
    LOW, HIGH, BEFORE_MEAL_LOW, BEFORE_MEAL_HIGH, AFTER_MEAL_LOW, AFTER_MEAL_HIGH
}
