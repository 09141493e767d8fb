/*
 * ScrollView whose performClick runs the superclass click handling, then returns true even when no
 * listener handled it.
 */
package com.fenbedex.fenbedex.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public final class ScrollViewAlpha extends ScrollView {
    public ScrollViewAlpha(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean performClick() {
        super.performClick();
        return true;
    }
}
