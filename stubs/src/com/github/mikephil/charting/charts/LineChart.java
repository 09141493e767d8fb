// Stand-in for MPAndroidChart (com.github.PhilJay), not served by any reachable registry: only what Fenbedex calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

/**
 * Maps each set's entries to pixels through its axis transformer, then draws fill, segments,
 * circles and values in that order; CUBIC_BEZIER here draws the same midpoint-controlled curve as
 * HORIZONTAL_BEZIER, whereas MPAndroidChart bends CUBIC_BEZIER by a per-set intensity.
 */
public class LineChart extends BarLineChartBase<LineData> {
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChart(Context context, AttributeSet attrs) { super(context, attrs); }

    /** Each segment takes the colour of the entry it starts from; fills reach the content bottom. */
    @Override
    protected void drawData(Canvas canvas) {
        float bottom = mViewPortHandler.contentBottom();
        for (ILineDataSet s : mData.getDataSets()) {
            LineDataSet set = (LineDataSet) s;
            int n = set.getEntryCount();
            float[] px = new float[n * 2];
            for (int i = 0; i < n; i++) {
                Entry e = set.getEntryForIndex(i);
                px[i * 2] = e.getX();
                px[i * 2 + 1] = e.getY();
            }
            getTransformer(set.getAxisDependency()).pointValuesToPixel(px);
            if (set.isDrawFilledEnabled() && n > 1) {
                Path fill = new Path();
                fill.moveTo(px[0], bottom);
                for (int i = 0; i < n; i++) fill.lineTo(px[i * 2], px[i * 2 + 1]);
                fill.lineTo(px[n * 2 - 2], bottom);
                fill.close();
                mLinePaint.setStyle(Paint.Style.FILL);
                mLinePaint.setColor(set.getFillColor());
                // Fixed at 85, MPAndroidChart's default fill alpha, since no setter for it exists
                // here.
                mLinePaint.setAlpha(85);
                canvas.drawPath(fill, mLinePaint);
            }
            mLinePaint.setStyle(Paint.Style.STROKE);
            mLinePaint.setStrokeWidth(set.getLineWidth());
            for (int i = 1; i < n; i++) {
                float x0 = px[i * 2 - 2], y0 = px[i * 2 - 1], x1 = px[i * 2], y1 = px[i * 2 + 1];
                mLinePaint.setColor(set.getColor(i - 1));
                if (set.getMode() == LineDataSet.Mode.STEPPED) {
                    canvas.drawLine(x0, y0, x1, y0, mLinePaint);
                    canvas.drawLine(x1, y0, x1, y1, mLinePaint);
                } else if (set.getMode() == LineDataSet.Mode.LINEAR) {
                    canvas.drawLine(x0, y0, x1, y1, mLinePaint);
                } else {
                    Path curve = new Path();
                    curve.moveTo(x0, y0);
                    curve.cubicTo((x0 + x1) / 2, y0, (x0 + x1) / 2, y1, x1, y1);
                    canvas.drawPath(curve, mLinePaint);
                }
            }
            mLinePaint.setStyle(Paint.Style.FILL);
            for (int i = 0; set.isDrawCirclesEnabled() && i < n; i++) {
                mLinePaint.setColor(set.getCircleColor());
                canvas.drawCircle(px[i * 2], px[i * 2 + 1], 4f * mDensity, mLinePaint);
                if (!set.isDrawCircleHoleEnabled()) continue;
                mLinePaint.setColor(Color.WHITE);
                canvas.drawCircle(px[i * 2], px[i * 2 + 1], 2f * mDensity, mLinePaint);
            }
            drawIconsAndValues(canvas, set, px);
        }
    }
}
