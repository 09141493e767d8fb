/*
 * Draws a row of page dots for a ViewPager and moves the highlight as the pager scrolls. Two
 * horizontal rows of equal-sized circles are stacked in this FrameLayout: a base row of white dots
 * and an overlay row of selected-colour dots that are transparent except the one at
 * currentPosition. setViewPager registers this view as a page listener and builds both rows.
 * onPageScrolled then crossfades overlay dots by index, so the rows must match the adapter's
 * current item count. Each pager callback goes to the optional onPageChangeListener first.
 */
package com.fenbedex.fenbedex.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.fenbedex.fenbedex.app.AppUtils;

public final class BlueViewPagerIndicator extends FrameLayout implements ViewPager.OnPageChangeListener {
    private int circleMargin;
    private int circleSize;
    private LinearLayout circleLayout;
    private LinearLayout overlayLayout;
    private int currentPosition;
    private ViewPager viewPager;
    @Nullable
    private ViewPager.OnPageChangeListener onPageChangeListener;

    public BlueViewPagerIndicator(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BlueViewPagerIndicator(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Circle margin = half of 10dp on each side
        circleMargin = AppUtils.dpToPx(10.0F, context) / 2;
        // Circle size = 7dp
        circleSize = AppUtils.dpToPx(7.0F, context);
        // The base row is added first so the overlay row draws above it; both use the same
        // wrap-content size and gravity, so overlay dot i lands on base dot i.
        circleLayout = new LinearLayout(context);
        circleLayout.setOrientation(LinearLayout.HORIZONTAL);
        android.widget.FrameLayout.LayoutParams circlesLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        circlesLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        addView(circleLayout, circlesLayoutParams);
        overlayLayout = new LinearLayout(context);
        overlayLayout.setOrientation(LinearLayout.HORIZONTAL);
        android.widget.FrameLayout.LayoutParams overlayLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        overlayLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        addView(overlayLayout, overlayLayoutParams);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (onPageChangeListener != null) {
            onPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        int itemCount = viewPager.getAdapter().getCount();
        // Rounding picks the page most in view: position 2 with offset 0.6 gives 3, while offset
        // 0.4 stays at 2. The modulo by the item count keeps the index within the overlay
        // children.
        int newIndicatorPosition = Math.round(position + positionOffset) % itemCount;
        if (newIndicatorPosition != this.currentPosition) {
            // The dot at the old index fades to transparent over 300 ms before currentPosition is
            // replaced.
            ViewPropertyAnimator inAnimation = overlayLayout.getChildAt(this.currentPosition).animate().alpha(0.0F);
            inAnimation.setDuration(300L);
            // A negative result falls back to the dot after the current one, wrapping at the item
            // count: with 4 items and current 3 it becomes 0.
            if (newIndicatorPosition < 0) {
                newIndicatorPosition = (this.currentPosition + 1) % itemCount;
            }

            this.currentPosition = newIndicatorPosition;
            ViewPropertyAnimator outAnimation = overlayLayout.getChildAt(newIndicatorPosition).animate().alpha(1.0F);
            outAnimation.setDuration(300L);
        }

    }

    @Override
    public void onPageSelected(int position) {
        if (onPageChangeListener != null) {
            onPageChangeListener.onPageSelected(position);
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (onPageChangeListener != null) {
            onPageChangeListener.onPageScrollStateChanged(state);
        }

    }

    /**
     * Rebuilds both rows from the adapter's count, or does nothing when no pager or adapter is
     * set; removeAllViews makes repeated calls replace dots rather than add more.
     */
    public final void createIndicators() {
        if (viewPager != null && viewPager.getAdapter() != null) {
            int itemCount = viewPager.getAdapter().getCount();
            circleLayout.removeAllViews();

            int i;
            IndicatorCircle indicatorCircle;
            for(i = 0; i < itemCount; ++i) {
                indicatorCircle = new IndicatorCircle(getContext());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(circleSize, circleSize);
                params.setMargins(circleMargin, 0, circleMargin, 0);
                circleLayout.addView(indicatorCircle, params);
            }

            overlayLayout.removeAllViews();

            for(i = 0; i < itemCount; ++i) {
                indicatorCircle = new IndicatorCircle(getContext());
                indicatorCircle.setSelected(true);
                indicatorCircle.setAlpha(0.0F);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(circleSize, circleSize);
                params.setMargins(circleMargin, 0, circleMargin, 0);
                overlayLayout.addView(indicatorCircle, params);
            }

            this.currentPosition = viewPager.getCurrentItem();
            // With zero items there is no child to light, so this guard avoids calling setAlpha on
            // a missing view.
            if (itemCount > 0) {
                overlayLayout.getChildAt(currentPosition).setAlpha(1.0F);
            }
        }

    }
    @Nullable
    public final ViewPager.OnPageChangeListener getOnPageChangeListener() {
        return this.onPageChangeListener;
    }

    public final void setOnPageChangeListener(@Nullable ViewPager.OnPageChangeListener onPageChangeListener) {
        this.onPageChangeListener = onPageChangeListener;
    }

    /**
     * If the pager has no adapter yet, no dots are built here, and createIndicators has to be
     * called again once one is set.
     */
    public final void setViewPager(@NonNull ViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        createIndicators();
    }

    /**
     * Dot view whose colours depend on View.isSelected(): selected dots use the parsed colour for
     * both ring and fill, unselected ones white for both, so each state renders as a solid disc.
     */
    private final class IndicatorCircle extends View {
        private final int ringSelectedColor = Color.parseColor("#0094BA");
        private final int fillSelectedColor = Color.parseColor("#0094BA");
        private final int ringUnselectedColor;
        private final int fillUnselectedColor;
        @NonNull
        private final Paint paint;
        private final float strokeWidth;

        public IndicatorCircle(@NonNull Context context) {
            super(context);
            ringUnselectedColor = Color.WHITE;
            fillUnselectedColor = Color.WHITE;
            paint = new Paint();
            paint.setAntiAlias(true);
            strokeWidth = AppUtils.dpToPx(1.0F, context);
        }

        @Override
        protected void onDraw(@NonNull Canvas canvas) {
            paint.setColor(this.isSelected() ? this.fillSelectedColor : this.fillUnselectedColor);
            // Outer radius is circleSize/2 and inner radius is circleSize/2 (integer halving)
            // minus the stroke: 21 px with a 3 px stroke gives 10.5 and 7.
            canvas.drawCircle((float)circleSize / 2.0F, (float)circleSize / 2.0F, (float)circleSize / 2.0F, paint);
            paint.setColor(this.isSelected() ? this.ringSelectedColor : this.ringUnselectedColor);
            // Inner circle, inset by the stroke width
            canvas.drawCircle((float)circleSize / 2.0F, (float)circleSize / 2.0F, circleSize / 2 - strokeWidth, paint);
            super.onDraw(canvas);
        }
    }

}
