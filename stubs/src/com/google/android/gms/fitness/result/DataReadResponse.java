// Stand-in for play-services-fitness (com.google.android.gms:play-services-fitness), not served by any reachable registry: only what Fenbedex calls; no Fit here, so reads find no data.
package com.google.android.gms.fitness.result;

import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataSet;

import java.util.Collections;
import java.util.List;

/** An empty answer: see HistoryClient.readData. */
public class DataReadResponse {
    public List<Bucket> getBuckets() { return Collections.emptyList(); }

    public List<DataSet> getDataSets() { return Collections.emptyList(); }
}
