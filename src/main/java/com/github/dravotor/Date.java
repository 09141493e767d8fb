/*
 * Calendar date held as year, month and day, converted to LocalDate for ordering and printing.
 */
package com.github.dravotor;

import java.time.LocalDate;

public class Date implements Comparable<Date> {

    private final Integer year;
    private final Integer month;
    private final Integer day;

    public Date(final Integer year, final Integer month, final Integer day) {

        this.year = year;
        this.month = month;
        this.day = day;
    }

    @Override
    public int compareTo(final Date o) {

        return toLocalDate().compareTo(o.toLocalDate());
    }

    public LocalDate toLocalDate() {

        // An impossible date such as month 13 throws DateTimeException, and a null part throws on
        // unboxing.
        return LocalDate.of(year, month, day);
    }

    @Override
    public String toString() {

        return toLocalDate().toString();
    }
}
