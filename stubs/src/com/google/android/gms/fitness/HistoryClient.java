// Stand-in for play-services-fitness (com.google.android.gms:play-services-fitness), not served by any reachable registry: only what Fenbedex calls; no Fit here, so reads find no data.
package com.google.android.gms.fitness;

import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResponse;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class HistoryClient {
    HistoryClient() {
    }

    /** The device has no Fit store, so every read succeeds with no buckets and no data sets. */
    public Task<DataReadResponse> readData(DataReadRequest request) { return Tasks.forResult(new DataReadResponse()); }
}
