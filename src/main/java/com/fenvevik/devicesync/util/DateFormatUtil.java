/*
 * Formats times as yyyy-MM-dd HH:mm:ss plus a numeric zone offset, in the system zone or in UTC,
 * using two formatters built once.
 */
package com.fenvevik.devicesync.util;

import java.util.Locale;

import org.threeten.bp.Instant;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.format.DateTimeFormatter;

public class DateFormatUtil {

    /**
     * Zone and locale are read at class load, so a later system zone change is not seen; withZone
     * also lets formatLocal print an Instant, which has no zone of its own.
     */
    private static final DateTimeFormatter localFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss Z")
            .withLocale(Locale.getDefault())
            .withZone(ZoneId.systemDefault());

    private static final DateTimeFormatter utcFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss Z")
            .withLocale(Locale.getDefault())
            .withZone(ZoneId.of("UTC"));

    public static String getCurrentTimestamp() {
        ZonedDateTime currentTimestamp = ZonedDateTime.now();
        return currentTimestamp.format(localFormatter);
    }

    /**
     * Takes epoch milliseconds; the offset prints as +0000.
     */
    public static String formatUtc(long time) {
        Instant dateTime = Instant.ofEpochMilli(time);
        return utcFormatter.format(dateTime);
    }

    public static String formatLocal(Instant dateTime) {
        return localFormatter.format(dateTime);
    }
}
