/*
 * Time of day as hour, minute and second, converted to LocalTime for comparison and text.
 */
package com.github.dravotor;

import java.time.LocalTime;

public class Time implements Comparable<Time> {

    private final Integer hour;
    private final Integer minute;
    private final Integer second;

    public Time(final Integer hour, final Integer minute, final Integer second) {

        this.hour = hour;
        this.minute = minute;
        this.second = second;
    }

    @Override
    public int compareTo(final Time o) {

        return toLocalTime().compareTo(o.toLocalTime());
    }

    public LocalTime toLocalTime() {

        // An out-of-range part such as hour 24 throws DateTimeException; toString omits zero
        // seconds, giving "08:30".
        return LocalTime.of(hour, minute, second);
    }

    @Override
    public String toString() {

        return toLocalTime().toString();
    }
}
