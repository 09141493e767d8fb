/*
 * ViewPager that can advance pages on a timer. startAutoScroll replaces any running Timer with one
 * that fires first after 4 s and then every 4 s. Each tick is posted to the UI thread, where it
 * installs a slow scroller and moves one page forward with animation. stopAutoScroll cancels the
 * timer and installs a faster scroller for manual swipes. onTouchEvent stops auto-scroll on touch
 * down and restarts it on touch up, so the timer restarts from zero after each touch. Both
 * scrollers are set through reflection on the private mScroller field, and any failure is
 * swallowed.
 */
package com.fenbedex.fenbedex.views;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

import kotlin.jvm.internal.Intrinsics;

public final class ViewPagerCustomDuration extends androidx.viewpager.widget.ViewPager {
    private Timer timer;

    public ViewPagerCustomDuration(Context context, AttributeSet attrs) {
        super(context, attrs);
        Intrinsics.checkNotNull(context);
        this.init();
    }

    private final void init() {
    }

    public final void startAutoScroll() {
        // Stopping first keeps a single timer running, so repeated calls never stack timers.
        this.stopAutoScroll();
        this.timer = new Timer();
        Timer current = this.timer;
        Intrinsics.checkNotNull(current);
        current.schedule((TimerTask)(new TimerTask() {
            public void run() {
                // TimerTask runs on the Timer's background thread, so the page change is posted to
                // run on the view's UI thread.
                ViewPagerCustomDuration.this.post((Runnable)(new Runnable() {
                    public final void run() {
                        try {
                            Field scroller = androidx.viewpager.widget.ViewPager.class.getDeclaredField("mScroller");
                            Intrinsics.checkNotNullExpressionValue(scroller, "mScroller");
                            scroller.setAccessible(true);
                            scroller.set(ViewPagerCustomDuration.this, new Scroller(ViewPagerCustomDuration.this.getContext(), new AccelerateDecelerateInterpolator()) {
                                public void startScroll(int startX, int startY, int dx, int dy, int duration) {
                                    float distance = (float)Math.abs(dx);
                                    Context context = ViewPagerCustomDuration.this.getContext();
                                    Intrinsics.checkNotNullExpressionValue(context, "context");
                                    Resources resources = context.getResources();
                                    Intrinsics.checkNotNullExpressionValue(resources, "context.resources");
                                    // The requested duration is ignored: dx in pixels is converted
                                    // to dp, then scaled to 600 ms per 320 dp, plus 100 ms. At
                                    // densityDpi 480 (factor 3), a 1080 px swipe is 360 dp, giving
                                    // 675 + 100 = 775 ms.
                                    super.startScroll(startX, startY, dx, dy, 100 + (int)(distance / ((float)resources.getDisplayMetrics().densityDpi / (float)160) / (float)320 * (float)600));
                                }
                            });
                            ViewPagerCustomDuration.this.setCurrentItem(ViewPagerCustomDuration.this.getCurrentItem() + 1, true);
                        } catch (Exception e) {
                        }

                    }
                }));
            }
        }), 4000L, 4000L);
    }

    /**
     * Does nothing when no timer is running, so the scroller is only swapped after auto-scroll has
     * been started.
     */
    public final void stopAutoScroll() {
        if (this.timer != null) {
            Timer current = this.timer;
            Intrinsics.checkNotNull(current);
            // A cancelled Timer cannot accept new tasks, which is why the field is set to null and
            // startAutoScroll creates a new Timer.
            current.cancel();
            current = this.timer;
            Intrinsics.checkNotNull(current);
            current.purge();
            this.timer = null;

            try {
                Field scroller = androidx.viewpager.widget.ViewPager.class.getDeclaredField("mScroller");
                Intrinsics.checkNotNullExpressionValue(scroller, "mScroller");
                scroller.setAccessible(true);
                scroller.set(this, new Scroller(this.getContext(), new DecelerateInterpolator()) {
                    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
                        float distance = (float)Math.abs(dx);
                        Context context = ViewPagerCustomDuration.this.getContext();
                        Intrinsics.checkNotNullExpressionValue(context, "context");
                        Resources resources = context.getResources();
                        Intrinsics.checkNotNullExpressionValue(resources, "context.resources");
                        // Same conversion as the auto-scroll scroller but at 100 ms per 320 dp:
                        // the 1080 px swipe at densityDpi 480 takes 112 + 100 = 212 ms, and a
                        // zero-distance scroll takes 100 ms.
                        super.startScroll(startX, startY, dx, dy, 100 + (int)(distance / ((float)resources.getDisplayMetrics().densityDpi / (float)160) / (float)320 * (float)100));
                    }
                });
            } catch (Exception e) {
            }
        }

    }

    public boolean onTouchEvent(MotionEvent ev) {
        Intrinsics.checkNotNullParameter(ev, "ev");
        // Only DOWN and UP are handled; after ACTION_CANCEL neither branch runs, so auto-scroll
        // stays stopped until the next release.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            this.stopAutoScroll();
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            this.startAutoScroll();
        }

        return super.onTouchEvent(ev);
    }
}
