// Stand-in for MPAndroidChart (com.github.PhilJay), not served by any reachable registry: only what Fenbedex calls.
package com.github.mikephil.charting.data;

import android.content.res.Resources;
import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

/**
 * Adds line options to DataSet; the circle colour here is one value for every point, whereas
 * MPAndroidChart keeps a list of circle colours picked per entry.
 */
public class LineDataSet extends DataSet<Entry> implements ILineDataSet {
    public enum Mode { LINEAR, STEPPED, CUBIC_BEZIER, HORIZONTAL_BEZIER }

    private Mode mMode = Mode.LINEAR;
    private boolean mDrawCircles = true;
    private boolean mDrawCircleHole = true;
    private int mCircleColor = Color.rgb(140, 234, 255);
    private float mLineWidth = 2.5f * Resources.getSystem().getDisplayMetrics().density;
    private boolean mDrawFilled = false;
    private int mFillColor = Color.rgb(140, 234, 255);

    public LineDataSet(List<Entry> yVals, String label) { super(yVals, label); }

    public Mode getMode() { return mMode; }

    public void setMode(Mode mode) { mMode = mode; }

    public boolean isDrawCirclesEnabled() { return mDrawCircles; }

    public void setDrawCircles(boolean enabled) { mDrawCircles = enabled; }

    public boolean isDrawCircleHoleEnabled() { return mDrawCircleHole; }

    public void setDrawCircleHole(boolean enabled) { mDrawCircleHole = enabled; }

    public int getCircleColor() { return mCircleColor; }

    public void setCircleColor(int color) { mCircleColor = color; }

    public float getLineWidth() { return mLineWidth; }

    /** Width in dp (0.2 to 10), kept in pixels. */
    public void setLineWidth(float width) { mLineWidth = Math.max(0.2f, Math.min(10f, width)) * Resources.getSystem().getDisplayMetrics().density; }

    public boolean isDrawFilledEnabled() { return mDrawFilled; }

    public void setDrawFilled(boolean enabled) { mDrawFilled = enabled; }

    public int getFillColor() { return mFillColor; }

    public void setFillColor(int color) { mFillColor = color; }
}
