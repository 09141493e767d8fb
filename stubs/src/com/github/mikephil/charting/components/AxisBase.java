// Stand-in for MPAndroidChart (com.github.PhilJay), not served by any reachable registry: only what Fenbedex calls.
package com.github.mikephil.charting.components;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.DashPathEffect;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds axis styling, limit lines, range and label values; calculate here also fills mEntries,
 * which MPAndroidChart leaves to its axis renderer.
 */
public abstract class AxisBase extends ComponentBase {
    private IAxisValueFormatter mAxisValueFormatter;
    private int mGridColor = Color.GRAY;
    private int mAxisLineColor = Color.GRAY;
    private float mAxisLineWidth = Resources.getSystem().getDisplayMetrics().density;
    private boolean mDrawGridLines = true;
    private boolean mDrawAxisLine = true;
    private boolean mDrawLimitLineBehindData = false;
    private final List<LimitLine> mLimitLines = new ArrayList<>();
    private float mGranularity = 1f;
    private boolean mGranularityEnabled = false;
    private int mLabelCount = 6;
    private boolean mForceLabels = false;
    private boolean mCustomAxisMin = false;
    private boolean mCustomAxisMax = false;
    protected float mAxisMinimum = 0f;
    protected float mAxisMaximum = 0f;

    /** Axis values at which labels, grid lines and ticks go; set by calculate. */
    public float[] mEntries = new float[0];
    public int mEntryCount;

    public void setDrawGridLines(boolean enabled) { mDrawGridLines = enabled; }

    public boolean isDrawGridLinesEnabled() { return mDrawGridLines; }

    public void setDrawAxisLine(boolean enabled) { mDrawAxisLine = enabled; }

    public boolean isDrawAxisLineEnabled() { return mDrawAxisLine; }

    public void setGridColor(int color) { mGridColor = color; }

    public int getGridColor() { return mGridColor; }

    public void setAxisLineColor(int color) { mAxisLineColor = color; }

    public int getAxisLineColor() { return mAxisLineColor; }

    /** Width in dp, kept in pixels. */
    public void setAxisLineWidth(float width) { mAxisLineWidth = width * Resources.getSystem().getDisplayMetrics().density; }

    public float getAxisLineWidth() { return mAxisLineWidth; }

    /** No dashed axis line is ever enabled here. */
    public DashPathEffect getAxisLineDashPathEffect() { return null; }

    public void setLabelCount(int count) { mLabelCount = Math.max(2, Math.min(25, count)); mForceLabels = false; }

    public void setLabelCount(int count, boolean force) { setLabelCount(count); mForceLabels = force; }

    public int getLabelCount() { return mLabelCount; }

    public void setGranularity(float granularity) { mGranularity = granularity; mGranularityEnabled = true; }

    public float getGranularity() { return mGranularity; }

    public void addLimitLine(LimitLine l) { mLimitLines.add(l); }

    public void removeAllLimitLines() { mLimitLines.clear(); }

    public List<LimitLine> getLimitLines() { return mLimitLines; }

    public void setDrawLimitLinesBehindData(boolean enabled) { mDrawLimitLineBehindData = enabled; }

    public boolean isDrawLimitLinesBehindDataEnabled() { return mDrawLimitLineBehindData; }

    public void setValueFormatter(IAxisValueFormatter f) { mAxisValueFormatter = f; }

    /**
     * Gives null until a formatter is set, whereas MPAndroidChart's getter creates a default
     * formatter.
     */
    public IAxisValueFormatter getValueFormatter() { return mAxisValueFormatter; }

    public String getFormattedLabel(int index) {
        float v = mEntries[index];
        return mAxisValueFormatter != null ? mAxisValueFormatter.getFormattedValue(v, this)
                : (v == (int) v ? String.valueOf((int) v) : String.valueOf(v));
    }

    public void setAxisMinimum(float min) { mCustomAxisMin = true; mAxisMinimum = min; }

    public void setAxisMaximum(float max) { mCustomAxisMax = true; mAxisMaximum = max; }

    public float getAxisMinimum() { return mAxisMinimum; }

    public float getAxisMaximum() { return mAxisMaximum; }

    /** Sets the range from the data (custom bounds win) and the label positions inside it. */
    public void calculate(float dataMin, float dataMax) {
        float min = mCustomAxisMin ? mAxisMinimum : dataMin;
        float max = mCustomAxisMax ? mAxisMaximum : dataMax;
        if (min == max) { min -= 1f; max += 1f; }
        mAxisMinimum = min;
        mAxisMaximum = max;
        double range = Math.abs(max - min);
        if (mForceLabels) {
            mEntryCount = mLabelCount;
            mEntries = new float[mEntryCount];
            for (int i = 0; i < mEntryCount; i++) mEntries[i] = (float) (min + i * range / (mLabelCount - 1));
            return;
        }
        double interval = range / mLabelCount;
        if (mGranularityEnabled && interval < mGranularity) interval = mGranularity;
        double magnitude = Math.pow(10, Math.floor(Math.log10(interval)));
        double digit = interval / magnitude;
        // Rounds up to 1, 2, 5 or 10 times a power of ten: 0 to 7 with 6 labels gives 7/6 ≈ 1.17,
        // so 2 and labels 0, 2, 4, 6; MPAndroidChart keeps one significant digit and would step by
        // 1.
        interval = (digit <= 1 ? 1 : digit <= 2 ? 2 : digit <= 5 ? 5 : 10) * magnitude;
        double first = Math.ceil(Math.min(min, max) / interval) * interval;
        mEntryCount = Math.max(0, (int) Math.floor((Math.max(min, max) - first) / interval + 1e-6) + 1);
        mEntries = new float[mEntryCount];
        for (int i = 0; i < mEntryCount; i++) mEntries[i] = (float) (first + i * interval);
    }
}
