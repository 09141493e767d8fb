/*
 * ConstraintLayout whose performClick runs the normal click handling and then returns true,
 * whatever the superclass reported.
 */
package com.fenbedex.fenbedex.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

import kotlin.jvm.internal.Intrinsics;

public final class RelativeLayoutAlpha extends ConstraintLayout {
    public RelativeLayoutAlpha(Context context, AttributeSet attrs) {
        super(context, attrs);
        Intrinsics.checkNotNullParameter(context, "context");
    }

    public boolean performClick() {
        super.performClick();
        return true;
    }
}
