// Stand-in for play-services-fitness (com.google.android.gms:play-services-fitness), not served by any reachable registry: only what Fenbedex calls; no Fit here, so reads find no data.
package com.google.android.gms.fitness.data;

import java.util.List;

public abstract class DataSet {
    public abstract List<DataPoint> getDataPoints();
}
