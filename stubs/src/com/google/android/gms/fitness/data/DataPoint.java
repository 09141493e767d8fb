// Stand-in for play-services-fitness (com.google.android.gms:play-services-fitness), not served by any reachable registry: only what Fenbedex calls; no Fit here, so reads find no data.
package com.google.android.gms.fitness.data;

import java.util.concurrent.TimeUnit;

public abstract class DataPoint {
    public abstract long getStartTime(TimeUnit timeUnit);

    public abstract long getEndTime(TimeUnit timeUnit);

    public abstract DataType getDataType();

    public abstract Value getValue(Field field);
}
