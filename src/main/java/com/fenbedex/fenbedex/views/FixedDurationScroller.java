/*
 * Replaces the duration of every scroll it starts with a fixed 300 ms, whatever the caller passed,
 * keeping the interpolator given at construction.
 */
package com.fenbedex.fenbedex.views;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public final class FixedDurationScroller extends Scroller {
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // Both the ViewPager in this package and any other caller get this value, so page
        // animations take the same time whatever their distance.
        int d = 300;
        super.startScroll(startX, startY, dx, dy, d);
    }

    FixedDurationScroller(Context context, Context context2, Interpolator interpolator) {
        super(context2, interpolator);
    }
}
