package com.fenbedex.fenbedex.parsing;

import com.fenbedex.fenbedex.manager.DataManager;
import kotlin.jvm.internal.Intrinsics;

public final class InsulinTypeParser {
    /**
     * Exact, case-sensitive match on the enum's toString. Any value other than slow or fast
     * throws.
     */
    public static final DataManager.InsulinSpeed parseInsulinType(String value) throws Exception {
        Intrinsics.checkParameterIsNotNull(value, "value");
        if (Intrinsics.areEqual(value, DataManager.InsulinSpeed.slow.toString())) {
            return DataManager.InsulinSpeed.slow;
        } else if (Intrinsics.areEqual(value, DataManager.InsulinSpeed.fast.toString())) {
            return DataManager.InsulinSpeed.fast;
        } else {
            throw new Exception("UNKNOWN INSULINE TYPE");
        }
    }
}
