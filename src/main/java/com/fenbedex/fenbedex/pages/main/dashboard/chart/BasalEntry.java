/*
 * Holds one chart value together with its time position and the Date it belongs to. Entries sort
 * chronologically by that Date, not by the time field, and toString shows only time and value.
 */
package com.fenbedex.fenbedex.pages.main.dashboard.chart;

import java.util.Date;

public class BasalEntry implements Comparable<BasalEntry> {
    private float mTime;
    private float mValue;

    private Date date;

    public BasalEntry(float time, float value, Date _date) {
        this.mTime =  time;
        this.mValue = value;
        this.date = _date;
    }

    @Override
    public int compareTo(BasalEntry f2) {
        return getDate().compareTo(f2.getDate());
    }

    public Date getDate() {
        return date;
    }

    public float getTime() {
        return mTime;
    }

    public float getValue() {
        return mValue;
    }

    @Override
    public String toString() {
        return "ChartBasal{" +
                "mTime=" + mTime +
                ", mValue=" + mValue +
                '}';
    }
}
