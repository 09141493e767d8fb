package com.fenvevik.devicesync.enumeration;

public enum MealTag {
    NO_TAG(0x00),

    PRE_MEAL(0x01),

    POST_MEAL(0x02),

    FASTING(0x03),

    BEDTIME(0x04);

    /**
     * Code returned by getValue, 0x00 through 0x04. It does not depend on declaration order.
     */
    private int value;

    MealTag(int value) {
        this.value = value;
    }

    /**
     * Returns an integer representation of this meal tag.
     *
     * @return value
     */
    public int getValue() {
        return value;
    }
}
