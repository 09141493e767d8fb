/*
 * Converts between Instants and epoch-millisecond Longs for the time column, passing null through
 * unchanged both ways.
 */
package com.fenvevik.devicesync.database;

public class DateConverters {
    public static Long toTimestamp(org.threeten.bp.Instant date) {
        return date == null ? null : Long.valueOf(date.toEpochMilli());
    }

    public static org.threeten.bp.Instant fromTimestamp(Long value) {
        return value == null ? null : org.threeten.bp.Instant.ofEpochMilli(value.longValue());
    }
}
