package com.fenvevik.devicesync.util;

import java.util.concurrent.TimeUnit;

import m.d.a.p;
import m.d.a.q;

/**
 * Static utility methods for handling meter time.
 */
public final class TimeUtil {

    private static final m.d.a.e_2 epochStart = m.d.a.g_2.d0(
            2000, m.d.a.i_2.JANUARY, 1,
            0, 0, 0)
            .Q(q.i);

    private static final m.d.a.e_2 epochEnd = m.d.a.g_2.d0(
            2035, m.d.a.i_2.DECEMBER, 31,
            22, 59, 59)
            .Q(q.i);

    /**
     * Seconds from the 2000-01-01 UTC epoch to the given instant, shifted by the system zone offset.
     */
    public static long fromDeviceSeconds(long deviceSeconds) {
        m.d.a.e_2 deviceDateTime = m.d.a.e_2.S(deviceSeconds);
        q deviceTimezone = p
                .O()
                .K()
                .a(deviceDateTime);

        return deviceTimezone.T() + m.d.a.w.b.SECONDS.g(epochStart, deviceDateTime);
    }

    public static long deviceSecondsToMillis(long deviceSeconds) {
        // 946684800000 ms is 10957 days × 86,400,000 ms, from 1970-01-01 to 2000-01-01 UTC, so
        // device second 0 is the start of 2000.
        return TimeUnit.SECONDS.toMillis(deviceSeconds) + 946684800000L;
    }

    /**
     * A null deviceSeconds throws NullPointerException on unboxing.
     */
    public static boolean isWithinEpochRange(Long deviceSeconds) {

        m.d.a.e_2 deviceDateTime = m.d.a.e_2.S(deviceSeconds);
        return deviceDateTime.N(epochStart) && deviceDateTime.O(epochEnd);
    }
}
