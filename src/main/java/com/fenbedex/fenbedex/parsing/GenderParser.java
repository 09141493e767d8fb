package com.fenbedex.fenbedex.parsing;

import com.fenbedex.fenbedex.manager.DataManager;
import kotlin.jvm.internal.Intrinsics;

public final class GenderParser {
    /**
     * Exact, case-sensitive match on the enum's toString. Any other value throws.
     */
    public static final DataManager.Gender parseGender(String value) throws Exception {
        Intrinsics.checkParameterIsNotNull(value, "value");
        if (Intrinsics.areEqual(value, DataManager.Gender.MAN.toString())) {
            return DataManager.Gender.MAN;
        } else if (Intrinsics.areEqual(value, DataManager.Gender.WOMAN.toString())) {
            return DataManager.Gender.WOMAN;
        } else {
            throw new Exception("UNKNOWN USER GENDER");
        }
    }
}
