/*
 * ViewPager that can turn off touch paging and ignores setCurrentItem(int) while the pager is
 * dragging or settling. It uses FixedDurationScroller so that animated page changes always take
 * 300 ms. The lock flag comes from a page change listener registered in the constructor. The
 * scroller is installed by setting the private mScroller field through reflection, and if that
 * fails the exception is swallowed and the default scroller remains.
 */
package com.fenbedex.fenbedex.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;

import java.lang.reflect.Field;

import kotlin.jvm.internal.Intrinsics;

public final class ViewPager extends androidx.viewpager.widget.ViewPager {
    private boolean locked;
    private boolean canTouch;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With canTouch false this returns false without calling super, so touches reach child
        // views and the pager never starts a drag.
        return canTouch && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return canTouch && super.onTouchEvent(ev);
    }

    public boolean getCanTouch() {
        return canTouch;
    }

    public void setCanTouch(boolean canTouch) {
        this.canTouch = canTouch;
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Touch paging is on by default; setCanTouch(false) turns it off.
        this.canTouch = true;
        Intrinsics.checkNotNullParameter(context, "context");
        this.addOnPageChangeListener((androidx.viewpager.widget.ViewPager.OnPageChangeListener)(new androidx.viewpager.widget.ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int value) {
                // setCurrentItem(int) is ignored while this value is non-zero
                ViewPager.this.locked = value != 0;
            }

            public void onPageSelected(int value) {
            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        }));

        try {
            // The name must match the private field in androidx ViewPager; if lookup fails, the
            // catch below keeps the stock scroller.
            Field scroller = androidx.viewpager.widget.ViewPager.class.getDeclaredField("mScroller");
            Intrinsics.checkNotNullExpressionValue(scroller, "ViewPager::class.java.ge\u2026eclaredField(\"mScroller\")");
            scroller.setAccessible(true);
            scroller.set(this, new FixedDurationScroller(context, context, new DecelerateInterpolator()));
        } catch (Exception e) {
        }
    }

    @Override
    public void setCurrentItem(int item) {
        // Only this one-argument overload checks locked; setCurrentItem(int, boolean) goes
        // straight to the superclass.
        if (!this.locked) {
            super.setCurrentItem(item);
        }
    }
}
