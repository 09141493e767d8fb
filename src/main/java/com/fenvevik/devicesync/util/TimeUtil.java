/*
 * Converts between system time and meter time counted in seconds from epochStart, and checks
 * whether a time lies strictly between epochStart and epochEnd.
 */
package com.fenvevik.devicesync.util;

import java.util.concurrent.TimeUnit;

import org.threeten.bp.Instant;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.Month;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZoneOffset;
import org.threeten.bp.temporal.ChronoUnit;

/**
 * Static utility methods for handling meter time.
 */
public final class TimeUtil {

    private static final Instant epochStart = LocalDateTime.of(
            2000, Month.JANUARY, 1,
            0, 0, 0)
            .toInstant(ZoneOffset.UTC);

    private static final Instant epochEnd = LocalDateTime.of(
            2035, Month.DECEMBER, 31,
            22, 59, 59)
            .toInstant(ZoneOffset.UTC);

    /**
     * Seconds from the 2000-01-01 UTC epoch to the given instant, shifted by the system zone offset.
     */
    public static long fromDeviceSeconds(long deviceSeconds) {
        // The argument is read as milliseconds since 1970, and the result adds the system zone
        // offset at that instant. Example: one hour after epochStart in a +02:00 zone gives 3600 +
        // 7200 = 10800.
        Instant deviceDateTime = Instant.ofEpochMilli(deviceSeconds);
        ZoneOffset deviceTimezone = ZoneId
                .systemDefault()
                .getRules()
                .getOffset(deviceDateTime);

        return deviceTimezone.getTotalSeconds() + ChronoUnit.SECONDS.between(epochStart, deviceDateTime);
    }

    public static long deviceSecondsToMillis(long deviceSeconds) {
        // Adds a fixed millisecond offset after scaling; for example 60 becomes 60000 +
        // 946684800000 = 946684860000.
        return TimeUnit.SECONDS.toMillis(deviceSeconds) + 946684800000L;
    }

    public static boolean isWithinEpochRange(Long deviceSeconds) {

        // Also read as milliseconds; unboxing throws on null, and both bounds are exclusive, so
        // exactly epochStart returns false.
        Instant deviceDateTime = Instant.ofEpochMilli(deviceSeconds);
        return deviceDateTime.isAfter(epochStart) && deviceDateTime.isBefore(epochEnd);
    }
}
