/*
 * Holds a step count that can be serialized; getValue returns the same count widened to a float.
 */
package com.fenbedex.fenbedex.models.datas;

import java.io.Serializable;

public class ActivityStepData implements Serializable {
    private int steps;

    public int getSteps() { return steps; }
    public void setSteps(int steps) { this.steps = steps; }
    public float getValue() { return steps; }
}
