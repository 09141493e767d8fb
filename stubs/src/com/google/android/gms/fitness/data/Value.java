// Stand-in for play-services-fitness (com.google.android.gms:play-services-fitness), not served by any reachable registry: only what Fenbedex calls; no Fit here, so reads find no data.
package com.google.android.gms.fitness.data;

public abstract class Value {
    public abstract int asInt();

    public abstract String asString();

    public abstract Float getKeyValue(String key);
}
