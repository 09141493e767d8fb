/*
 * Maps an insulin type string to the slow or fast AppState.InsulinSpeed constant by exact
 * comparison with each constant's toString(); any other string, for example one differing only in
 * case, throws.
 */
package com.fenbedex.fenbedex.parsing;

import com.fenbedex.fenbedex.manager.AppState;
import kotlin.jvm.internal.Intrinsics;

public final class InsulinTypeParser {
    public static final AppState.InsulinSpeed parseInsulinType(String value) throws Exception {
        Intrinsics.checkParameterIsNotNull(value, "value");
        if (Intrinsics.areEqual(value, AppState.InsulinSpeed.slow.toString())) {
            return AppState.InsulinSpeed.slow;
        } else if (Intrinsics.areEqual(value, AppState.InsulinSpeed.fast.toString())) {
            return AppState.InsulinSpeed.fast;
        } else {
            throw new Exception("UNKNOWN INSULINE TYPE");
        }
    }
}
