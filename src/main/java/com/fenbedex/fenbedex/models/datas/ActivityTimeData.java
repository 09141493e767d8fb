/*
 * Holds an activity length in minutes, set by setTimeInMinutes and read back unchanged by
 * getMinutes, getValue and getDuration.
 */
package com.fenbedex.fenbedex.models.datas;

import java.io.Serializable;

public class ActivityTimeData implements Serializable {
    private int minutes;

    public void setTimeInMinutes(int minutes) { this.minutes = minutes; }
    public int getMinutes() { return minutes; }
    public float getValue() { return minutes; }
    public int getDuration() { return minutes; }
}
