// Stand-in for play-services-fitness (com.google.android.gms:play-services-fitness), not served by any reachable registry: only what Fenbedex calls; no Fit here, so reads find no data.
package com.google.android.gms.fitness.data;

import java.util.Arrays;
import java.util.List;

public final class DataType {
    public static final DataType TYPE_STEP_COUNT_DELTA = new DataType("com.google.step_count.delta",
            "https://www.googleapis.com/auth/fitness.activity", Field.FIELD_STEPS);
    public static final DataType TYPE_NUTRITION = new DataType("com.google.nutrition",
            "https://www.googleapis.com/auth/fitness.nutrition", Field.FIELD_NUTRIENTS, Field.FIELD_FOOD_ITEM);

    private final String mName;
    private final String mScopeBase;
    private final List<Field> mFields;

    private DataType(String name, String scopeBase, Field... fields) {
        mName = name;
        mScopeBase = scopeBase;
        mFields = Arrays.asList(fields);
    }

    public String getName() { return mName; }

    public List<Field> getFields() { return mFields; }

    /** The OAuth scope of this type, without its ".read" or ".write" end. */
    public String getScopeBase() { return mScopeBase; }
}
