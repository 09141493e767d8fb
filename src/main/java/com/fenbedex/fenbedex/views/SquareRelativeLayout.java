/*
 * RelativeLayout kept square by measuring it with the width spec for both dimensions, so the
 * height follows the width.
 */
package com.fenbedex.fenbedex.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public final class SquareRelativeLayout extends RelativeLayout {
    public SquareRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing the width spec twice means a parent that offers 300 px of width gets a 300 x 300
        // layout.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
