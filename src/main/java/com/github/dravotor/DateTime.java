/*
 * Pairs a Date and a Time into one timestamp. It orders by date first and time second, converts to
 * a java.time LocalDateTime, and prints as the date, a space, then the time.
 */
package com.github.dravotor;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;

public class DateTime implements Comparable<DateTime> {

    private Date date;
    private Time time;

    public DateTime(final Integer year, final Integer month, final Integer day, final Integer hour, final Integer minute, final Integer second)
    {
        this.date = new Date(year, month, day);
        this.time = new Time(hour, minute, second);
    }

    @Override
    public int compareTo(DateTime o) {

        // Time decides the order only when the two dates are equal.
        final int result = date.compareTo(o.date);
        if( result != 0) {
            return result;
        }
        return this.time.compareTo(o.time);
    }

    public LocalDateTime toLocalDateTime() {

        final LocalDate localDate = date.toLocalDate();
        final LocalTime localTime = time.toLocalTime();

        return LocalDateTime.of(localDate, localTime);
    }

    @Override
    public String toString() {

        return date.toString() + " " + time.toString();
    }
}
