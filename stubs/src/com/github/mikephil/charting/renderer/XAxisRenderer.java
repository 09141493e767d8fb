// Stand-in for MPAndroidChart (com.github.PhilJay), not served by any reachable registry: only what Fenbedex calls.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class XAxisRenderer {
    protected ViewPortHandler mViewPortHandler;
    protected AxisBase mAxis;
    protected XAxis mXAxis;
    protected Transformer mTrans;
    protected Paint mAxisLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint mGridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint mAxisLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected float[] mRenderGridLinesBuffer = new float[2];

    public XAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans) {
        mViewPortHandler = viewPortHandler;
        mAxis = xAxis;
        mXAxis = xAxis;
        mTrans = trans;
        mAxisLabelPaint.setTextAlign(Paint.Align.CENTER);
    }

    private boolean onTop() {
        return mXAxis.getPosition() == XAxis.XAxisPosition.TOP || mXAxis.getPosition() == XAxis.XAxisPosition.TOP_INSIDE;
    }

    private boolean atBottom() {
        return mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM || mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM_INSIDE;
    }

    /** Entry positions in pixels, in the even slots of the returned buffer. */
    private float[] entryPixels() {
        if (mRenderGridLinesBuffer.length != mAxis.mEntryCount * 2) mRenderGridLinesBuffer = new float[mAxis.mEntryCount * 2];
        for (int i = 0; i < mRenderGridLinesBuffer.length; i += 2) {
            mRenderGridLinesBuffer[i] = mAxis.mEntries[i / 2];
            mRenderGridLinesBuffer[i + 1] = 0f;
        }
        mTrans.pointValuesToPixel(mRenderGridLinesBuffer);
        return mRenderGridLinesBuffer;
    }

    public void renderAxisLine(Canvas c) {
        if (!mXAxis.isDrawAxisLineEnabled() || !mXAxis.isEnabled()) return;
        mAxisLinePaint.setColor(mXAxis.getAxisLineColor());
        mAxisLinePaint.setStrokeWidth(mXAxis.getAxisLineWidth());
        mAxisLinePaint.setPathEffect(mXAxis.getAxisLineDashPathEffect());
        ViewPortHandler h = mViewPortHandler;
        if (!atBottom()) c.drawLine(h.contentLeft(), h.contentTop(), h.contentRight(), h.contentTop(), mAxisLinePaint);
        if (!onTop()) c.drawLine(h.contentLeft(), h.contentBottom(), h.contentRight(), h.contentBottom(), mAxisLinePaint);
    }

    public void renderGridLines(Canvas c) {
        // Sets only the grid colour; MPAndroidChart also applies the axis's grid line width and
        // dash effect here, so those settings have no effect in this stub.
        if (!mXAxis.isDrawGridLinesEnabled() || !mXAxis.isEnabled()) return;
        mGridPaint.setColor(mXAxis.getGridColor());
        float[] px = entryPixels();
        for (int i = 0; i < px.length; i += 2) c.drawLine(px[i], mViewPortHandler.contentTop(), px[i], mViewPortHandler.contentBottom(), mGridPaint);
    }

    public void renderAxisLabels(Canvas c) {
        if (!mXAxis.isEnabled()) return;
        mAxisLabelPaint.setColor(mXAxis.getTextColor());
        mAxisLabelPaint.setTextSize(mXAxis.getTextSize());
        // Labels go above the content only for TOP and TOP_INSIDE and below it for every other
        // position, without the axis's y offset or label rotation; in the library, BOTH_SIDED
        // draws labels on both edges.
        float y = onTop() ? mViewPortHandler.contentTop() - mXAxis.getTextSize() / 2 : mViewPortHandler.contentBottom() + mXAxis.getTextSize() * 1.2f;
        float[] px = entryPixels();
        for (int i = 0; i < px.length; i += 2) c.drawText(mXAxis.getFormattedLabel(i / 2), px[i], y, mAxisLabelPaint);
    }
}
