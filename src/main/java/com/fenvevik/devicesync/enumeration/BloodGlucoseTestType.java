package com.fenvevik.devicesync.enumeration;

public enum BloodGlucoseTestType {
    // BLOOD_TEST is a test done via a blood sample
    BLOOD_TEST(0),

    // CONTROL_SOLUTION is a test done to prove that the meter is functioning
    CONTROL_SOLUTION(1);

    /**
     * Explicit code returned by getValue. Keep these numbers fixed, because reordering the
     * constants changes ordinal() but not this code.
     */
    private int value;

    BloodGlucoseTestType(int value) {
        this.value = value;
    }

    /**
     * Returns integer representation of this blood glucose test type.
     *
     * @return blood glucose test type code of this blood glucose test type.
     */
    public int getValue() {
        return value;
    }
}
