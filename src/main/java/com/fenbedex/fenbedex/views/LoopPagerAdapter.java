/*
 * Pager adapter that carries a separate real page count; the indicator and pager code in this
 * package read getRealCount instead of getCount whenever this adapter is in use.
 */
package com.fenbedex.fenbedex.views;

import android.view.View;

import androidx.viewpager.widget.PagerAdapter;

import kotlin.jvm.internal.Intrinsics;

public final class LoopPagerAdapter extends PagerAdapter {
    private int realCount;

    public final int getRealCount() {
        return this.realCount;
    }

    public int getCount() {
        return 0;
    }

    public boolean isViewFromObject(View view, Object object) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(object, "o");
        return false;
    }
}
