/*
 * Maps a gender string to MAN or WOMAN by exact, case-sensitive comparison with each constant's
 * toString(); any other value throws.
 */
package com.fenbedex.fenbedex.parsing;

import com.fenbedex.fenbedex.manager.AppState;
import kotlin.jvm.internal.Intrinsics;

public final class GenderParser {
    public static final AppState.Gender parseGender(String value) throws Exception {
        Intrinsics.checkParameterIsNotNull(value, "value");
        if (Intrinsics.areEqual(value, AppState.Gender.MAN.toString())) {
            return AppState.Gender.MAN;
        } else if (Intrinsics.areEqual(value, AppState.Gender.WOMAN.toString())) {
            return AppState.Gender.WOMAN;
        } else {
            throw new Exception("UNKNOWN USER GENDER");
        }
    }
}
