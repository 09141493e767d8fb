// Stand-in for MPAndroidChart (com.github.PhilJay), not served by any reachable registry: only what Fenbedex calls.
package com.github.mikephil.charting.utils;

/** x runs up the content area and y to the right. */
public class TransformerHorizontalBarChart extends Transformer {
    public TransformerHorizontalBarChart(ViewPortHandler viewPortHandler) { super(viewPortHandler); }

    @Override
    public void pointValuesToPixel(float[] pts) {
        for (int i = 0; i + 1 < pts.length; i += 2) {
            float x = pts[i];
            pts[i] = mViewPortHandler.contentLeft() + (pts[i + 1] - mYMin) / mYRange * mViewPortHandler.contentWidth();
            pts[i + 1] = mViewPortHandler.contentBottom() - (x - mXMin) / mXRange * mViewPortHandler.contentHeight();
        }
    }
}
