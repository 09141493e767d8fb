// Stand-in for play-services-fitness (com.google.android.gms:play-services-fitness), not served by any reachable registry: only what Fenbedex calls; no Fit here, so reads find no data.
package com.google.android.gms.fitness.data;

public final class Field {
    public static final Field FIELD_STEPS = new Field("steps");
    public static final Field FIELD_NUTRIENTS = new Field("nutrients");
    public static final Field FIELD_FOOD_ITEM = new Field("food_item");

    private final String mName;

    private Field(String name) { mName = name; }

    public String getName() { return mName; }
}
