/*
 * Draws one dot per page of a ViewPager and highlights the current page. Two horizontal rows are
 * stacked in this FrameLayout: gray dots underneath, and white selected dots on top that start at
 * alpha 0. setViewPager registers this view as a page change listener and calls refreshDots, which
 * rebuilds both rows. After that, onPageScrolled cross-fades the top dots as the pager moves and
 * passes each event on to the optional pageListener. With a LoopPagerAdapter, positions are
 * reduced modulo getRealCount so the dots wrap.
 */
package com.fenbedex.fenbedex.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.fenbedex.fenbedex.R;
import com.fenbedex.fenbedex.app.AppUtils;

public class NiumViewPagerIndicator extends FrameLayout implements ViewPager.OnPageChangeListener {
    private LinearLayout dotLayout, activeLayout;
    private androidx.viewpager.widget.ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageListener;
    /**
     * currentPage is the index of the top-row dot now at alpha 1; onPageScrolled and refreshDots
     * are the only places that change it.
     */
    private int dotMargin = 0, dotSize = 0, currentPage = 0;
    private Context context;

    public NiumViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        this.context = context;
        // Half of 10 dp goes on each side of a dot, so two neighbouring dots end up 10 dp apart.
        dotMargin = AppUtils.dpToPx(10, context) / 2;
        dotSize = AppUtils.dpToPx(7, context);
        // Inactive dots at the bottom, active dots stacked on top and faded in for the current page
        dotLayout = new LinearLayout(context);
        dotLayout.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams params = new LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        addView(dotLayout, params);
        activeLayout = new LinearLayout(context);
        activeLayout.setOrientation(LinearLayout.HORIZONTAL);
        params = new LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        addView(activeLayout, params);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // When a looping pager settles exactly on item 0, it jumps without animation to realCount
        // * 30; with 4 real pages that is item 120, and 120 % 4 = 0 keeps the same dot lit.
        if (viewPager.getAdapter() instanceof LoopPagerAdapter && position == 0 && positionOffset == 0f) {
            // Jump away from the first position without animation so the loop can go on.
            viewPager.setCurrentItem(((LoopPagerAdapter) viewPager.getAdapter()).getRealCount() * 30, false);
        }
        if (viewPager.getAdapter() instanceof LoopPagerAdapter) {
            position = position % (((LoopPagerAdapter) viewPager.getAdapter()).getRealCount());
        }

        if (pageListener != null) {
            pageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
        int pageCount;
        if (viewPager.getAdapter() instanceof LoopPagerAdapter) {
            pageCount = ((LoopPagerAdapter) viewPager.getAdapter()).getRealCount();
        } else {
            pageCount = viewPager.getAdapter().getCount();
        }

        // Rounding picks whichever page covers most of the screen: at position 2 with offset 0.6
        // and 4 pages, round(2.6) = 3 and 3 % 4 = 3, so dot 3 fades in.
        int current = Math.round(position + positionOffset) % pageCount;
        if (current != currentPage) {
            // The old dot fades out and the new one fades in over the same 300 ms, so the
            // highlight appears to slide rather than blink.
            activeLayout.getChildAt(currentPage).animate().alpha(0f).setDuration(300);
            if (current >= 0) {
                currentPage = current;
            } else {
                currentPage = (currentPage + 1) % pageCount;
            }
            activeLayout.getChildAt(currentPage).animate().alpha(1f).setDuration(300);
        }
    }

    @Override
    public void onPageScrollStateChanged(int value) {
        if (pageListener != null) {
            pageListener.onPageScrollStateChanged(value);
        }
    }

    @Override
    public void onPageSelected(int value) {
        if (pageListener != null) {
            pageListener.onPageSelected(value);
        }
    }

    /**
     * Does nothing until a pager with an adapter is set; call it again whenever the page count
     * changes, because the dots are only created here.
     */
    public void refreshDots() {
        if (viewPager != null && viewPager.getAdapter() != null) {
            int pageCount;
            if (viewPager.getAdapter() instanceof LoopPagerAdapter) {
                pageCount = ((LoopPagerAdapter) viewPager.getAdapter()).getRealCount();
            } else {
                pageCount = viewPager.getAdapter().getCount();
            }
            dotLayout.removeAllViews();
            for (int i = 0; i < pageCount; i++) {
                View dot = new DotView(context);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dotSize, dotSize);
                params.setMargins(dotMargin, 0, dotMargin, 0);
                dotLayout.addView(dot, params);
            }
            activeLayout.removeAllViews();
            for (int i = 0; i < pageCount; i++) {
                View activeDot = new DotView(context);
                // Selected dots paint in the white colors; they stay invisible until alpha is
                // raised for the current page.
                activeDot.setSelected(true);
                activeDot.setAlpha(0f);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dotSize, dotSize);
                params.setMargins(dotMargin, 0, dotMargin, 0);
                activeLayout.addView(activeDot, params);
            }
            // This runs after both rows are filled, because the line below looks up the dot at
            // currentPage in activeLayout; with a looping adapter, item 121 of 4 real pages maps
            // to dot 1.
            currentPage = viewPager.getCurrentItem();
            if (viewPager.getAdapter() instanceof LoopPagerAdapter) {
                currentPage = currentPage % (((LoopPagerAdapter) viewPager.getAdapter()).getRealCount());
            }
            activeLayout.getChildAt(currentPage).setAlpha(1f);
        }
    }

    public ViewPager.OnPageChangeListener getOnPageChangeListener() {
        return this.pageListener;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageListener = listener;
    }

    /**
     * The listener must be added before refreshDots so that scroll events after this call update
     * the dots that refreshDots just built.
     */
    public void setViewPager(androidx.viewpager.widget.ViewPager viewPager) {
        this.viewPager = viewPager;
        this.viewPager.addOnPageChangeListener(this);
        refreshDots();
    }

    /**
     * Paints a dotSize circle and, inside it, a smaller circle inset by borderWidth, choosing
     * white or gray from isSelected(). Because each state's inner and outer colors are equal, the
     * result looks like one solid dot.
     */
    private class DotView extends View {
        private int selectedInnerColor, selectedOuterColor, unselectedInnerColor, unselectedOuterColor;
        private Paint paint;
        private float borderWidth;

        public DotView(Context context) {
            super(context);
            paint = new Paint();
            paint.setAntiAlias(true);

            selectedInnerColor = selectedOuterColor = getResources().getColor(R.color.white);
            unselectedInnerColor = unselectedOuterColor = getResources().getColor(R.color.gray);

            borderWidth = AppUtils.dpToPx(1, context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            paint.setColor(isSelected() ? selectedOuterColor : unselectedOuterColor);
            // Integer division sets the center and radius: a 15 px dot gives center (7, 7) and
            // radius 7.
            canvas.drawCircle(dotSize / 2, dotSize / 2, dotSize / 2, paint);

            paint.setColor(isSelected() ? selectedInnerColor : unselectedInnerColor);
            canvas.drawCircle(dotSize / 2, dotSize / 2, dotSize / 2 - borderWidth, paint);
            super.onDraw(canvas);
        }
    }
}
