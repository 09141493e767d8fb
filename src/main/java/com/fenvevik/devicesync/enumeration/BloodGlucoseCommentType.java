package com.fenvevik.devicesync.enumeration;

/** Indexed by the meter's comment byte, so NO_COMMENT stays first. */
public enum BloodGlucoseCommentType {
    NO_COMMENT, NOT_ENOUGH_FOOD, TOO_MUCH_FOOD, MILD_EXERCISE, HARD_EXERCISE, MEDICATION, STRESS, ILLNESS,
    FEEL_HYPO, MENSES, VACATION, OTHER
}
