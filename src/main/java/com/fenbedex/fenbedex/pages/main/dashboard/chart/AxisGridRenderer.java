/*
 * Draws a chart's x-axis line and, along it, short tick marks that split each gap between axis
 * entries into equal parts. renderAxisLine draws the line on the top edge, the bottom edge or both
 * edges of the content area. For bottom and both-sided axes it also calls drawGridLines, which
 * turns the entry values into pixels and calls drawTickMarks once per gap.
 */
package com.fenbedex.fenbedex.pages.main.dashboard.chart;

import android.graphics.Canvas;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class AxisGridRenderer extends XAxisRenderer {
    /**
     * Sets how many parts each gap between entries is split into. Each gap gets divisions + 1
     * ticks, so the default of 2 puts ticks at both ends and the middle.
     */
    private int divisions =2;
    public AxisGridRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans) {
        super(viewPortHandler, xAxis, trans);
    }

    public AxisGridRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans, int _divisions) {
        super(viewPortHandler, xAxis, trans);
        divisions = _divisions;
    }

    @Override
    public void renderAxisLine(Canvas c) {
        if (!mXAxis.isDrawAxisLineEnabled() || !mXAxis.isEnabled()) {
            return;
        }
        mAxisLinePaint.setColor(mXAxis.getAxisLineColor());
        mAxisLinePaint.setStrokeWidth(mXAxis.getAxisLineWidth());
        mAxisLinePaint.setPathEffect(mXAxis.getAxisLineDashPathEffect());

        if (mXAxis.getPosition() == XAxis.XAxisPosition.TOP || mXAxis.getPosition() == XAxis.XAxisPosition.TOP_INSIDE ||
                mXAxis.getPosition() == XAxis.XAxisPosition.BOTH_SIDED) {
            c.drawLine(mViewPortHandler.contentLeft(), mViewPortHandler.contentTop(), mViewPortHandler.contentRight(), mViewPortHandler.contentTop(), mAxisLinePaint);
        }
        if (mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM || mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM_INSIDE ||
                mXAxis.getPosition() == XAxis.XAxisPosition.BOTH_SIDED) {
            c.drawLine(mViewPortHandler.contentLeft(), mViewPortHandler.contentBottom(), mViewPortHandler.contentRight(), mViewPortHandler.contentBottom(), mAxisLinePaint);
            // Ticks are drawn only from this branch, so a TOP or TOP_INSIDE axis gets its line but
            // no ticks.
            drawGridLines(c);
        }
    }

    /**
     * Draws divisions + 1 ticks (i = 0..divisions) at px + i * pointsPerPart. Each tick has its own save/restore so
     * translations don't add up, and the outer pair leaves the canvas unchanged. BOTTOM_INSIDE
     * matches no branch and draws nothing.
     */
    protected void drawTickMarks(Canvas c, float px, float pointsPerPart) {
        float start = mViewPortHandler.contentTop();
        float end = mViewPortHandler.contentBottom();
        c.save();

        if (mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) {
            for (int i = 0; i <= divisions; i++) {
                c.save();
                c.translate(i * pointsPerPart, 0f);
                if (i % 3 != 0)
                    c.drawLine(px, end - 8, px, end + 8, mAxisLinePaint);
                else
                    c.drawLine(px, end - 8, px, end + 8, mAxisLinePaint);
                c.restore();
            }
        } else if (mXAxis.getPosition() == XAxis.XAxisPosition.TOP) {
            for (int i = 0; i <= divisions; i++) {
                c.save();
                c.translate(i * pointsPerPart, 0f);
                if (i % 3 != 0)
                    c.drawLine(px, start + 8, px, start + 8, mAxisLinePaint);
                else
                    c.drawLine(px, start + 8, px, start + 8, mAxisLinePaint);
                c.restore();
            }
        } else if (mXAxis.getPosition() == XAxis.XAxisPosition.BOTH_SIDED) {
            for (int i = 0; i <= divisions; i++) {
                c.save();
                c.translate(i * pointsPerPart, 0f);
                if (i % 3 != 0) {
                    c.drawLine(px, start - 8, px, start + 8, mAxisLinePaint);
                    c.drawLine(px, end - 8, px, end + 8, mAxisLinePaint);
                }
                else {
                    c.drawLine(px, start - 8, px, start + 8, mAxisLinePaint);
                    c.drawLine(px, end - 8, px, end + 8, mAxisLinePaint);
                }
                c.restore();
            }
        }
        c.restore();
    }

    public void drawGridLines(Canvas c) {
        // Reuses the inherited buffer and reallocates only when the entry count changes. It holds
        // two floats per entry because pointValuesToPixel transforms x,y pairs.
        if (mRenderGridLinesBuffer.length != mAxis.mEntryCount * 2) {
            mRenderGridLinesBuffer = new float[mXAxis.mEntryCount * 2];
        }

        float[] positions = mRenderGridLinesBuffer;

        for (int i = 0; i < positions.length; i += 2) {
            // Both halves of a pair get the entry value. Only the x half is read after the
            // transform; the y half just completes the pair.
            positions[i] = mXAxis.mEntries[i / 2];
            positions[i + 1] = mXAxis.mEntries[i / 2];
        }
        mTrans.pointValuesToPixel(positions);

        // Stops one pair before the end, so n entries give n - 1 calls, one per gap. With fewer
        // than two entries the loop never runs and positions[2] is never read.
        for (int i = 0; i < positions.length - 2; i += 2) {
            // The spacing comes from the first gap only, so entries are taken to be evenly spaced.
            // Example: entries at pixels 100, 200 and 300 with divisions 2 give pointsPerPart 50.
            // That puts ticks at 100, 150, 200 and then at 200, 250, 300, with 200 drawn twice.
            float pointsPerPart = (positions[2] - positions[0])/divisions ;
            drawTickMarks(c, positions[i], pointsPerPart);
        }
    }
}
