/*
 * Page indicator that draws one dot per page of an attached ViewPager and highlights the current
 * page by cross-fading. Two rows of dots are stacked in this FrameLayout: a lower row of
 * unselected dots and an upper row of selected dots that stay transparent except for the current
 * page. setViewPager registers this view as the pager's listener and builds the rows through
 * populateDots. Scroll events then move the highlight and are passed on to an optional listener,
 * and for a LoopPagerAdapter, positions are folded into the adapter's real page count.
 */
package com.fenbedex.fenbedex.views.viewpager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.fenbedex.fenbedex.R;
import com.fenbedex.fenbedex.app.AppUtils;
import com.fenbedex.fenbedex.views.LoopPagerAdapter;

public class BlueViewPagerIndicator extends FrameLayout implements ViewPager.OnPageChangeListener {
    /**
     * Index of the dot whose selected copy is opaque, kept within the dot range.
     */
    private int currentPage;
    /**
     * Horizontal margin on each side of a dot, half of 10dp, so neighbouring dots sit about 10dp
     * apart.
     */
    private int dotMargin;
    private int dotSize;
    private Context context;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private LinearLayout normalDotsLayout;
    private LinearLayout selectedDotsLayout;
    private ViewPager viewPager;

    public BlueViewPagerIndicator(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.dotMargin = 0;
        this.dotSize = 0;
        this.currentPage = 0;
        init(context);
    }

    private class DotView extends View {

        private int unselectedFillColor = getResources().getColor(R.color.gray);

        private int unselectedRingColor = getResources().getColor(R.color.gray);

        private int selectedFillColor = getResources().getColor(R.color.blue);

        private int selectedRingColor = getResources().getColor(R.color.blue);
        private float ringWidth;

        private Paint paint = new Paint();

        public DotView(Context context1) {
            super(context1);
            this.paint.setAntiAlias(true);
            this.ringWidth = (float) AppUtils.dpToPx((float) 1, context1);
        }

        /**
         * Draws a full circle in the ring colour, then a circle 1dp smaller in radius in the fill
         * colour on top, leaving a 1dp ring. The centre uses integer division, so a 21px dot gives
         * a centre and radius of 10.
         */
        @Override
        protected void onDraw(Canvas canvas) {
            this.paint.setColor(isSelected() ? this.selectedRingColor : this.unselectedRingColor);
            canvas.drawCircle((float) (BlueViewPagerIndicator.this.dotSize / 2), (float) (BlueViewPagerIndicator.this.dotSize / 2), (float) (BlueViewPagerIndicator.this.dotSize / 2), this.paint);
            this.paint.setColor(isSelected() ? this.selectedFillColor : this.unselectedFillColor);
            canvas.drawCircle((float) (BlueViewPagerIndicator.this.dotSize / 2), (float) (BlueViewPagerIndicator.this.dotSize / 2), ((float) (BlueViewPagerIndicator.this.dotSize / 2)) - this.ringWidth, this.paint);
            super.onDraw(canvas);
        }
    }

    private void init(Context context) {
        this.context = context;
        this.dotMargin = AppUtils.dpToPx((float) 10, context) / 2;
        this.dotSize = AppUtils.dpToPx((float) 7, context);
        this.normalDotsLayout = new LinearLayout(context);
        this.normalDotsLayout.setOrientation(0);
        // Both rows get identical layout parameters and identical dots, so the selected row lies
        // exactly over the unselected one.
        LayoutParams layoutParams = new LayoutParams(-2, -2);
        layoutParams.gravity = 16;
        addView(this.normalDotsLayout, layoutParams);
        this.selectedDotsLayout = new LinearLayout(context);
        this.selectedDotsLayout.setOrientation(0);
        LayoutParams layoutParams2 = new LayoutParams(-2, -2);
        layoutParams2.gravity = 16;
        addView(this.selectedDotsLayout, layoutParams2);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        int count;
        // A looping adapter is moved off its first page so it can also be scrolled backwards
        if ((this.viewPager.getAdapter() instanceof LoopPagerAdapter) && position == 0 && positionOffset == 0.0f) {
            // Example: with 4 real pages the pager jumps to item 120, and 120 % 4 = 0 keeps the
            // first dot selected.
            this.viewPager.setCurrentItem(((LoopPagerAdapter) this.viewPager.getAdapter()).getRealCount() * 30, false);
        }
        if (this.viewPager.getAdapter() instanceof LoopPagerAdapter) {
            position %= ((LoopPagerAdapter) this.viewPager.getAdapter()).getRealCount();
        }
        ViewPager.OnPageChangeListener listener = this.pageChangeListener;
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
        if (this.viewPager.getAdapter() instanceof LoopPagerAdapter) {
            count = ((LoopPagerAdapter) this.viewPager.getAdapter()).getRealCount();
        } else {
            count = this.viewPager.getAdapter().getCount();
        }
        // Rounding moves the highlight once a swipe passes halfway: position 2 with offset 0.6
        // gives round(2.6) = 3, so dot 3 of 4 lights up.
        int round = Math.round(((float) position) + positionOffset) % count;
        if (round != this.currentPage) {
            // Fades the old dot's selected copy out and the new one in over 300ms, so the
            // highlight cross-fades rather than jumps.
            this.selectedDotsLayout.getChildAt(this.currentPage).animate().alpha(0.0f).setDuration(300);
            // A negative index cannot address a dot, so it falls back to the dot after the current
            // one, wrapping to 0 past the last.
            if (round < 0) {
                round = (this.currentPage + 1) % count;
            }
            this.currentPage = round;
            this.selectedDotsLayout.getChildAt(this.currentPage).animate().alpha(1.0f).setDuration(300);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        ViewPager.OnPageChangeListener listener = this.pageChangeListener;
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageSelected(int state) {
        ViewPager.OnPageChangeListener listener = this.pageChangeListener;
        if (listener != null) {
            listener.onPageSelected(state);
        }
    }

    /**
     * Does nothing until a pager with an adapter is attached. Dots are created only here, so a
     * later change in page count needs another call.
     */
    public void populateDots() {
        final int count;
        ViewPager pager = this.viewPager;
        if (pager != null && pager.getAdapter() != null) {
            if (this.viewPager.getAdapter() instanceof LoopPagerAdapter) {
                count = ((LoopPagerAdapter) this.viewPager.getAdapter()).getRealCount();
            } else {
                count = this.viewPager.getAdapter().getCount();
            }
            this.normalDotsLayout.removeAllViews();
            for (int i = 0; i < count; i++) {
                DotView dotView = new DotView(this.context);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(this.dotSize, this.dotSize);
                int margin = this.dotMargin;
                layoutParams.setMargins(margin, 0, margin, 0);
                this.normalDotsLayout.addView(dotView, layoutParams);
            }
            this.selectedDotsLayout.removeAllViews();
            for (int i = 0; i < count; i++) {
                DotView dotView2 = new DotView(this.context);
                // Selected copies start transparent, and only the current page's copy is made
                // opaque below.
                dotView2.setSelected(true);
                dotView2.setAlpha(0.0f);
                LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(this.dotSize, this.dotSize);
                int margin = this.dotMargin;
                layoutParams2.setMargins(margin, 0, margin, 0);
                this.selectedDotsLayout.addView(dotView2, layoutParams2);
            }
            this.currentPage = this.viewPager.getCurrentItem();
            if (this.viewPager.getAdapter() instanceof LoopPagerAdapter) {
                this.currentPage %= ((LoopPagerAdapter) this.viewPager.getAdapter()).getRealCount();
            }
            this.selectedDotsLayout.getChildAt(this.currentPage).setAlpha(1.0f);
        }
    }

    public ViewPager.OnPageChangeListener getOnPageChangeListener() {
        return this.pageChangeListener;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    /**
     * Registers this view on the pager before building the dots. The pager needs its adapter
     * already, since populateDots skips otherwise and onPageScrolled reads the adapter.
     */
    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        populateDots();
    }
}
