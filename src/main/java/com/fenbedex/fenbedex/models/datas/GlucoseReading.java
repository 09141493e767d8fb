/*
 * An immutable pair of a reading time and an int glucose value, both fixed at construction; the
 * date reference is stored as given.
 */
package com.fenbedex.fenbedex.models.datas;

import java.util.Date;

/**
 * One imported sensor glucose value.
 */
public class GlucoseReading {
    private final Date date;
    private final int glucose;

    public GlucoseReading(Date date, int glucose) {
        this.date = date;
        this.glucose = glucose;
    }

    public Date getDate() { return date; }
    public int getGlucose() { return glucose; }
}
