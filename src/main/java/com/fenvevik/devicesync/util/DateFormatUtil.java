package com.fenvevik.devicesync.util;

import java.util.Locale;

import m.d.a.p;
import m.d.a.s;

public class DateFormatUtil {

    private static final m.d.a.u.a localFormatter = m.d.a.u.a.g("yyyy-MM-dd HH:mm:ss Z")
            .j(Locale.getDefault())
            .l(p.O());

    /**
     * Same pattern and locale as localFormatter, and only the zone argument differs, so one
     * instant prints with a different offset.
     */
    private static final m.d.a.u.a utcFormatter = m.d.a.u.a.g("yyyy-MM-dd HH:mm:ss Z")
            .j(Locale.getDefault())
            .l(p.M("UTC"));

    public static String getCurrentTimestamp() {
        s currentTimestamp = s.a0();
        return currentTimestamp.J(localFormatter);
    }

    public static String formatUtc(long time) {
        m.d.a.e_2 dateTime = m.d.a.e_2.S(time);
        return utcFormatter.a(dateTime);
    }

    public static String formatLocal(m.d.a.e_2 dateTime) {
        return localFormatter.a(dateTime);
    }
}
