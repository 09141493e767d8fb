package com.fenvevik.devicesync.database;

public class DateConverters {
    public static Long toTimestamp(m.d.a.e_2 date) {
        return date == null ? null : Long.valueOf(date.c0());
    }

    public static m.d.a.e_2 fromTimestamp(Long value) {
        return value == null ? null : m.d.a.e_2.S(value.longValue());
    }
}
