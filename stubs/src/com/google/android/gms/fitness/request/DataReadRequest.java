// Stand-in for play-services-fitness (com.google.android.gms:play-services-fitness), not served by any reachable registry: only what Fenbedex calls; no Fit here, so reads find no data.
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** What to read; an empty Fit store answers every request alike (see HistoryClient). */
public class DataReadRequest {
    private DataReadRequest() {
    }

    public static class Builder {
        private final List<DataType> mDataTypes = new ArrayList<>();
        private long mStartMillis, mEndMillis;

        public Builder read(DataType dataType) {
            mDataTypes.add(dataType);
            return this;
        }

        public Builder bucketByTime(int duration, TimeUnit timeUnit) {
            if (duration <= 0) throw new IllegalArgumentException("Must specify a valid minimum bucket duration");
            return this;
        }

        public Builder setTimeRange(long start, long end, TimeUnit timeUnit) {
            mStartMillis = timeUnit.toMillis(start);
            mEndMillis = timeUnit.toMillis(end);
            return this;
        }

        /** Throws IllegalStateException without a data type or a valid time range. */
        public DataReadRequest build() {
            if (mDataTypes.isEmpty()) throw new IllegalStateException("Must add at least one data type");
            if (mStartMillis <= 0 || mEndMillis < mStartMillis) throw new IllegalStateException("Invalid time range");
            return new DataReadRequest();
        }
    }
}
