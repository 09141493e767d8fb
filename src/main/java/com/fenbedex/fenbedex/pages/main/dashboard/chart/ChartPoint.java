/*
 * A chart point whose y can be changed in place with setY. Points sort by x alone, so two points
 * with equal x compare as equal whatever their y.
 */
package com.fenbedex.fenbedex.pages.main.dashboard.chart;

public class ChartPoint implements Comparable<ChartPoint> {
    /*
     *   X never change
     */
    private float x;
    private float y;

    public ChartPoint(float _x, float _y) {
        x = _x;
        y = _y;
    }

    @Override
    public int compareTo(ChartPoint f2) {
        return Float.compare(getX(),f2.getX());
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public void setY(float newY) {
        y = newY;
    }

}
