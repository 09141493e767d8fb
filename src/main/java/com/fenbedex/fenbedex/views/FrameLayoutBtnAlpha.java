/*
 * Makes a FrameLayout act as a button that dims to half opacity while pressed and clicks on
 * release. A press starts on ACTION_DOWN; dragging outside the view's bounds drops it and restores
 * full opacity, so a later ACTION_UP does not click.
 */
package com.fenbedex.fenbedex.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class FrameLayoutBtnAlpha extends FrameLayout {
    private boolean pressed;

    public FrameLayoutBtnAlpha(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            pressed = true;
            animate().alpha(0.5F).setDuration(200L).start();
        } else if (pressed && event.getAction() == MotionEvent.ACTION_MOVE && (event.getX() < (float)0 || event.getX() > (float)this.getWidth() || event.getY() < (float)0 || event.getY() > (float)this.getHeight())) {
            pressed = false;
            animate().alpha(1.0F).setDuration(200L).start();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (pressed) {
                animate().alpha(1.0F).setDuration(200L).start();
                performClick();
            }
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL && pressed)
            animate().alpha(1.0F).setDuration(200L).start();

        // Consuming every event, including ACTION_DOWN, keeps the following MOVE, UP and CANCEL
        // events coming to this view.
        return true;
    }

}
