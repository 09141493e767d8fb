// Stand-in for MPAndroidChart (com.github.PhilJay), not served by any reachable registry: only what Fenbedex calls.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the sets with their x bounds and per-axis y bounds; with no entries this sets every bound
 * to 0, whereas MPAndroidChart leaves them at plus or minus Float.MAX_VALUE.
 */
public abstract class ChartData<T extends IDataSet<? extends Entry>> {
    private final List<T> mDataSets;
    private float mXMin, mXMax;
    private final float[] mYMin = new float[2], mYMax = new float[2];

    public ChartData() { this(new ArrayList<>()); }

    public ChartData(List<T> dataSets) {
        mDataSets = dataSets;
        notifyDataChanged();
    }

    public void addDataSet(T d) {
        mDataSets.add(d);
        notifyDataChanged();
    }

    public int getDataSetCount() { return mDataSets.size(); }

    public T getDataSetByIndex(int index) { return mDataSets.get(index); }

    public List<T> getDataSets() { return mDataSets; }

    /** Recomputes the bounds of x and of y per axis; an axis without sets takes the other's. */
    public void notifyDataChanged() {
        mXMin = Float.MAX_VALUE; mXMax = -Float.MAX_VALUE;
        float[] yMin = {Float.MAX_VALUE, Float.MAX_VALUE}, yMax = {-Float.MAX_VALUE, -Float.MAX_VALUE};
        for (T set : mDataSets) {
            int a = set.getAxisDependency().ordinal();
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                mXMin = Math.min(mXMin, e.getX()); mXMax = Math.max(mXMax, e.getX());
                yMin[a] = Math.min(yMin[a], e.getY()); yMax[a] = Math.max(yMax[a], e.getY());
            }
        }
        if (mXMin > mXMax) { mXMin = 0f; mXMax = 0f; }
        for (int a = 0; a < 2; a++) {
            int b = yMin[a] <= yMax[a] ? a : 1 - a;
            mYMin[a] = yMin[b] <= yMax[b] ? yMin[b] : 0f;
            mYMax[a] = yMin[b] <= yMax[b] ? yMax[b] : 0f;
        }
    }

    public float getXMin() { return mXMin; }

    public float getXMax() { return mXMax; }

    public float getYMin(YAxis.AxisDependency axis) { return mYMin[axis.ordinal()]; }

    public float getYMax(YAxis.AxisDependency axis) { return mYMax[axis.ordinal()]; }
}
