/*
 * Sets up a CrystalRangeSeekbar by overriding its attribute getters with fixed values rather than
 * reading the TypedArray. The range is 10 to 120, and the maximum thumb starts at 50. Both thumbs
 * and the highlighted bar share one color over a gray bar. Thumbs are 40 in each dimension, the
 * bar is 5 high, and corners have radius 10. Each getter still rejects a null TypedArray before
 * returning its constant.
 */
package com.fenbedex.fenbedex.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;

import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar;

import kotlin.jvm.internal.Intrinsics;

public final class RangeSeekBarCustom extends CrystalRangeSeekbar {
    private final int thumbSize;

    public RangeSeekBarCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The field is assigned only after super returns, so getThumbHeight and getThumbWidth
        // return 40 only for calls made after construction; during the superclass constructor they
        // read 0.
        this.thumbSize = 40;
    }

    @Override
    protected float getMinValue(TypedArray typedArray) {
        Intrinsics.checkNotNullParameter(typedArray, "typedArray");
        return 10;
    }

    @Override
    protected int getRightThumbColor(TypedArray typedArray) {
        Intrinsics.checkNotNullParameter(typedArray, "typedArray");
        return Color.parseColor("#17BCE6");
    }

    @Override
    protected float getBarHeight() {
        return 5;
    }

    @Override
    protected float getThumbHeight() {
        return this.thumbSize;
    }

    @Override
    protected float getThumbWidth() {
        return this.thumbSize;
    }

    @Override
    protected int getBarColor(TypedArray typedArray) {
        Intrinsics.checkNotNullParameter(typedArray, "typedArray");
        return Color.parseColor("#CACACA");
    }

    @Override
    protected int getBarHighlightColor(TypedArray typedArray) {
        Intrinsics.checkNotNullParameter(typedArray, "typedArray");
        return Color.parseColor("#17BCE6");
    }

    @Override
    protected float getCornerRadius(TypedArray typedArray) {
        Intrinsics.checkNotNullParameter(typedArray, "typedArray");
        return 10;
    }

    @Override
    protected int getDataType(TypedArray typedArray) {
        Intrinsics.checkNotNullParameter(typedArray, "typedArray");
        // The superclass gives this code its meaning; it is passed back unchanged whatever the
        // attributes hold.
        return 2;
    }

    @Override
    protected int getLeftThumbColor(TypedArray typedArray) {
        Intrinsics.checkNotNullParameter(typedArray, "typedArray");
        return Color.parseColor("#17BCE6");
    }

    @Override
    protected float getMaxStartValue(TypedArray typedArray) {
        Intrinsics.checkNotNullParameter(typedArray, "typedArray");
        // Calls setMaxStartValue(50) and apply() each time the superclass invokes this method,
        // before returning the same value.
        this.setMaxStartValue(50);
        apply();
        return 50;
    }

    @Override
    protected float getMaxValue(TypedArray typedArray) {
        Intrinsics.checkNotNullParameter(typedArray, "typedArray");
        return 120;
    }
}
