package com.fenbedex.fenbedex.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;

import e.a.a.b.a;

import kotlin.jvm.internal.Intrinsics;

/**
 * Every override returns a constant and never reads typedArray, so this bar's look is fixed in
 * code.
 */
public final class RangeSeekBarCustom extends a {
    /**
     * Assigned only after super() returns. A call to getThumbWidth or getThumbHeight from the
     * superclass constructor therefore sees 0.
     */
    private final int thumbSize;

    public RangeSeekBarCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.thumbSize = 40;
    }

    @Override
    protected float D(TypedArray typedArray) {
        Intrinsics.checkNotNullParameter(typedArray, "typedArray");
        return 10;
    }

    @Override
    protected int G(TypedArray typedArray) {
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

    /**
     * Width and height both use thumbSize, so the thumb is square.
     */
    @Override
    protected float getThumbWidth() {
        return this.thumbSize;
    }

    @Override
    protected int n(TypedArray typedArray) {
        Intrinsics.checkNotNullParameter(typedArray, "typedArray");
        return Color.parseColor("#CACACA");
    }

    @Override
    protected int o(TypedArray typedArray) {
        Intrinsics.checkNotNullParameter(typedArray, "typedArray");
        return Color.parseColor("#17BCE6");
    }

    @Override
    protected float q(TypedArray typedArray) {
        Intrinsics.checkNotNullParameter(typedArray, "typedArray");
        return 10;
    }

    @Override
    protected int r(TypedArray typedArray) {
        Intrinsics.checkNotNullParameter(typedArray, "typedArray");
        return 2;
    }

    @Override
    protected int w(TypedArray typedArray) {
        Intrinsics.checkNotNullParameter(typedArray, "typedArray");
        return Color.parseColor("#17BCE6");
    }

    @Override
    protected float y(TypedArray typedArray) {
        Intrinsics.checkNotNullParameter(typedArray, "typedArray");
        // Calls Q(50) and d() each time the superclass invokes this method, before returning the
        // same value.
        this.Q(50);
        d();
        return 50;
    }

    @Override
    protected float z(TypedArray typedArray) {
        Intrinsics.checkNotNullParameter(typedArray, "typedArray");
        return 120;
    }
}
