/*
 * Holds a carbohydrate count in one int field; getCarbs, getGrams and getCount return it as an
 * int, and getValue returns it as a float.
 */
package com.fenbedex.fenbedex.models.datas;

import java.io.Serializable;

/**
 * Carbohydrates, stored in grams.
 */
public class CarbData implements Serializable {
    private int carbs;

    public int getCarbs() { return carbs; }
    public void setCarbs(int carbs) { this.carbs = carbs; }
    public float getValue() { return carbs; }
    public int getGrams() { return carbs; }
    public int getCount() { return carbs; }
}
