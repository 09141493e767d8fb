// Stand-in for MPAndroidChart (com.github.PhilJay), not served by any reachable registry: only what Fenbedex calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;

/** Draws, in order: grid lines, limit lines set behind the data, the data, the other limit lines, then the axes. */
public abstract class BarLineChartBase<T extends ChartData<? extends IDataSet<? extends Entry>>> extends Chart<T> {
    protected final YAxis mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    protected final YAxis mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    protected Transformer mLeftAxisTransformer = new Transformer(mViewPortHandler);
    protected Transformer mRightAxisTransformer = new Transformer(mViewPortHandler);
    protected XAxisRenderer mXAxisRenderer = new XAxisRenderer(mViewPortHandler, mXAxis, mLeftAxisTransformer);
    protected boolean mDragEnabled = true, mScaleEnabled = true;

    public BarLineChartBase(Context context, AttributeSet attrs) { super(context, attrs); }

    public YAxis getAxisLeft() { return mAxisLeft; }

    public YAxis getAxisRight() { return mAxisRight; }

    /**
     * Only stores the flag: this stub has no touch handling, so, unlike the library, the chart is
     * never dragged or scaled whichever value is set.
     */
    public void setDragEnabled(boolean enabled) { mDragEnabled = enabled; }

    public void setScaleEnabled(boolean enabled) { mScaleEnabled = enabled; }

    public void setXAxisRenderer(XAxisRenderer renderer) { mXAxisRenderer = renderer; }

    public Transformer getTransformer(YAxis.AxisDependency which) {
        return which == YAxis.AxisDependency.LEFT ? mLeftAxisTransformer : mRightAxisTransformer;
    }

    @Override
    public void notifyDataSetChanged() {
        if (mData == null) return;
        calcMinMax();
    }

    protected void calcMinMax() {
        mXAxis.calculate(mData.getXMin(), mData.getXMax());
        mAxisLeft.calculate(mData.getYMin(YAxis.AxisDependency.LEFT), mData.getYMax(YAxis.AxisDependency.LEFT));
        mAxisRight.calculate(mData.getYMin(YAxis.AxisDependency.RIGHT), mData.getYMax(YAxis.AxisDependency.RIGHT));
    }

    private float labelWidth(YAxis axis) {
        mPaint.setTextSize(axis.getTextSize());
        float w = 0f;
        for (int i = 0; i < axis.mEntryCount; i++) w = Math.max(w, mPaint.measureText(axis.getFormattedLabel(i)));
        return w + 10f * mDensity;
    }

    /** The content area: axis labels, extra offsets, and at least 15dp on each side. */
    protected void calculateOffsets() {
        float left = mExtraLeftOffset + (mAxisLeft.isEnabled() ? labelWidth(mAxisLeft) : 0f);
        float right = mExtraRightOffset + (mAxisRight.isEnabled() ? labelWidth(mAxisRight) : 0f);
        float top = mExtraTopOffset, bottom = mExtraBottomOffset;
        if (mXAxis.isEnabled()) {
            float h = mXAxis.getTextSize() * 1.5f;
            XAxis.XAxisPosition p = mXAxis.getPosition();
            if (p != XAxis.XAxisPosition.BOTTOM && p != XAxis.XAxisPosition.BOTTOM_INSIDE) top += h;
            if (p != XAxis.XAxisPosition.TOP && p != XAxis.XAxisPosition.TOP_INSIDE) bottom += h;
        }
        float min = 15f * mDensity;
        mViewPortHandler.restrainViewPort(Math.max(min, left), Math.max(min, top), Math.max(min, right), Math.max(min, bottom));
        float xMin = mXAxis.getAxisMinimum(), xRange = mXAxis.getAxisMaximum() - xMin;
        mLeftAxisTransformer.prepareMatrixValuePx(xMin, xRange, mAxisLeft.getAxisMaximum() - mAxisLeft.getAxisMinimum(), mAxisLeft.getAxisMinimum());
        mRightAxisTransformer.prepareMatrixValuePx(xMin, xRange, mAxisRight.getAxisMaximum() - mAxisRight.getAxisMinimum(), mAxisRight.getAxisMinimum());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null) return;
        calculateOffsets();
        mXAxisRenderer.renderGridLines(canvas);
        renderLimitLines(canvas, true);
        drawData(canvas);
        renderLimitLines(canvas, false);
        mXAxisRenderer.renderAxisLine(canvas);
        mXAxisRenderer.renderAxisLabels(canvas);
        renderYAxis(canvas, mAxisLeft);
        renderYAxis(canvas, mAxisRight);
    }

    protected abstract void drawData(Canvas canvas);

    private void renderLimitLines(Canvas canvas, boolean behindData) {
        for (YAxis axis : new YAxis[]{mAxisLeft, mAxisRight}) {
            if (!axis.isEnabled() || axis.isDrawLimitLinesBehindDataEnabled() != behindData) continue;
            for (LimitLine l : axis.getLimitLines()) {
                float[] pt = {0f, l.getLimit()};
                getTransformer(axis.getAxisDependency()).pointValuesToPixel(pt);
                mPaint.setColor(l.getLineColor());
                mPaint.setStrokeWidth(l.getLineWidth());
                canvas.drawLine(mViewPortHandler.contentLeft(), pt[1], mViewPortHandler.contentRight(), pt[1], mPaint);
                mPaint.setTextAlign(Paint.Align.RIGHT);
                mPaint.setTextSize(l.getTextSize());
                // The label is always drawn at the right end just above the line; the limit line's
                // label position, which the library honours, is not read here.
                canvas.drawText(l.getLabel(), mViewPortHandler.contentRight(), pt[1] - l.getLineWidth(), mPaint);
            }
        }
    }

    private void renderYAxis(Canvas canvas, YAxis axis) {
        if (!axis.isEnabled()) return;
        boolean left = axis.getAxisDependency() == YAxis.AxisDependency.LEFT;
        float x = left ? mViewPortHandler.contentLeft() : mViewPortHandler.contentRight();
        float[] pts = new float[axis.mEntryCount * 2];
        for (int i = 0; i < axis.mEntryCount; i++) pts[i * 2 + 1] = axis.mEntries[i];
        getTransformer(axis.getAxisDependency()).pointValuesToPixel(pts);
        mPaint.setColor(axis.getGridColor());
        mPaint.setStrokeWidth(mDensity);
        for (int i = 1; axis.isDrawGridLinesEnabled() && i < pts.length; i += 2)
            canvas.drawLine(mViewPortHandler.contentLeft(), pts[i], mViewPortHandler.contentRight(), pts[i], mPaint);
        if (axis.isDrawAxisLineEnabled()) {
            mPaint.setColor(axis.getAxisLineColor());
            mPaint.setStrokeWidth(axis.getAxisLineWidth());
            canvas.drawLine(x, mViewPortHandler.contentTop(), x, mViewPortHandler.contentBottom(), mPaint);
        }
        mPaint.setColor(axis.getTextColor());
        mPaint.setTextSize(axis.getTextSize());
        mPaint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
        for (int i = 0; i < axis.mEntryCount; i++)
            canvas.drawText(axis.getFormattedLabel(i), x + (left ? -5f : 5f) * mDensity, pts[i * 2 + 1] + axis.getTextSize() / 3f, mPaint);
    }

    /** Icons centred on, and values written above, the given pixel positions of set's entries. */
    protected void drawIconsAndValues(Canvas canvas, IDataSet<?> set, float[] px) {
        mPaint.setTextAlign(Paint.Align.CENTER);
        // Text size is fixed at 9dp, and below the text is the raw y value in the set's colour,
        // where the library uses the set's value text size, value formatter and value text colour.
        mPaint.setTextSize(9f * mDensity);
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry e = set.getEntryForIndex(i);
            Drawable icon = e.getIcon();
            if (set.isDrawIconsEnabled() && icon != null) {
                int w = icon.getIntrinsicWidth() / 2, h = icon.getIntrinsicHeight() / 2;
                icon.setBounds((int) px[i * 2] - w, (int) px[i * 2 + 1] - h, (int) px[i * 2] + w, (int) px[i * 2 + 1] + h);
                icon.draw(canvas);
            }
            if (set.isDrawValuesEnabled()) {
                mPaint.setColor(set.getColor(i));
                canvas.drawText(String.valueOf(e.getY()), px[i * 2], px[i * 2 + 1] - 5f * mDensity, mPaint);
            }
        }
    }
}
