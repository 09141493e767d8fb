// Stand-in for crystal-range-seekbar (com.crystal:crystalrangeseekbar), not served by any reachable registry: only what Fenbedex calls.
package com.crystal.crystalrangeseekbar.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** A bar with a highlighted range between two thumbs; its look and values come from the protected getters. */
public class CrystalRangeSeekbar extends View {
    private final float density = getResources().getDisplayMetrics().density;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private float cornerRadius, minValue, maxValue, minStartValue, maxStartValue;
    private int barColor, barHighlightColor, leftThumbColor, rightThumbColor;
    private float normalizedMinValue, normalizedMaxValue = 100f;

    /**
     * Unlike the library, this view handles no touch input, so its thumbs only move through
     * setMaxStartValue and apply.
     */
    public CrystalRangeSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Passes an empty attribute list, so no XML attributes are read, where the library reads
        // its own styleable attributes.
        TypedArray array = context.obtainStyledAttributes(attrs, new int[0]);
        try {
            cornerRadius = getCornerRadius(array);
            minValue = getMinValue(array);
            maxValue = getMaxValue(array);
            minStartValue = minValue;
            maxStartValue = getMaxStartValue(array);
            barColor = getBarColor(array);
            barHighlightColor = getBarHighlightColor(array);
            leftThumbColor = getLeftThumbColor(array);
            rightThumbColor = getRightThumbColor(array);
        } finally {
            array.recycle();
        }
        apply();
    }

    /**
     * Each getter here ignores typedArray and returns a fixed value, where the library reads the
     * matching XML attribute.
     */
    protected float getCornerRadius(TypedArray typedArray) { return 0f; }

    protected float getMinValue(TypedArray typedArray) { return 0f; }

    protected float getMaxValue(TypedArray typedArray) { return 100f; }

    protected float getMaxStartValue(TypedArray typedArray) { return maxValue; }

    protected int getBarColor(TypedArray typedArray) { return Color.GRAY; }

    protected int getBarHighlightColor(TypedArray typedArray) { return Color.BLACK; }

    protected int getLeftThumbColor(TypedArray typedArray) { return Color.BLACK; }

    protected int getRightThumbColor(TypedArray typedArray) { return Color.BLACK; }

    /** The type of the selected values (2: integer); none is read out here. */
    protected int getDataType(TypedArray typedArray) { return 2; }

    protected float getBarHeight() { return 4f * density; }

    protected float getThumbWidth() { return 24f * density; }

    protected float getThumbHeight() { return 24f * density; }

    public CrystalRangeSeekbar setMaxStartValue(float value) {
        maxStartValue = value;
        return this;
    }

    /** Moves the thumbs to the start values. */
    public void apply() {
        float range = maxValue - minValue;
        normalizedMinValue = range == 0f ? 0f : (minStartValue - minValue) / range * 100f;
        normalizedMaxValue = range == 0f ? 100f : (maxStartValue - minValue) / range * 100f;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) Math.max(getThumbHeight(), getBarHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float tw = getThumbWidth() / 2f, th = getThumbHeight() / 2f, bh = getBarHeight() / 2f, cy = getHeight() / 2f;
        float left = tw, width = getWidth() - 2 * tw;
        float x0 = left + width * normalizedMinValue / 100f, x1 = left + width * normalizedMaxValue / 100f;
        paint.setColor(barColor);
        rect.set(left, cy - bh, left + width, cy + bh);
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
        paint.setColor(barHighlightColor);
        rect.set(x0, cy - bh, x1, cy + bh);
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
        paint.setColor(leftThumbColor);
        rect.set(x0 - tw, cy - th, x0 + tw, cy + th);
        canvas.drawOval(rect, paint);
        paint.setColor(rightThumbColor);
        rect.set(x1 - tw, cy - th, x1 + tw, cy + th);
        canvas.drawOval(rect, paint);
    }
}
