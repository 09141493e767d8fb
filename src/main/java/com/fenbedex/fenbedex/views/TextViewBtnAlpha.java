/*
 * Text view used as a button: it fades to half opacity on touch down and back to full when the
 * finger lifts, leaves the bounds, or the gesture is cancelled. A click fires only on release
 * while the press is still active.
 */
package com.fenbedex.fenbedex.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatTextView;

import kotlin.jvm.internal.Intrinsics;

public final class TextViewBtnAlpha extends AppCompatTextView {
    /**
     * Set on ACTION_DOWN and cleared when a move leaves the bounds; ACTION_UP clicks only while it
     * is true.
     */
    private boolean pressed;

    public TextViewBtnAlpha(Context context, AttributeSet attrs) {
        super(context, attrs);
        Intrinsics.checkNotNullParameter(context, "context");
    }

    public boolean onTouchEvent(MotionEvent event) {
        Intrinsics.checkNotNullParameter(event, "event");
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            this.pressed = true;
            this.animate().alpha(0.5F).setDuration(200L).start();
        } else if (this.pressed && event.getAction() == MotionEvent.ACTION_MOVE) {
            boolean outside;
            // The bounds include the edges: any x from 0 to getWidth() and y from 0 to getHeight()
            // counts as inside.
            if (event.getX() >= 0.0F && !(event.getX() > (float)this.getWidth()) && !(event.getY() < 0.0F) && !(event.getY() > (float)this.getHeight())) {
                outside = false;
            } else {
                outside = true;
            }

            if (outside) {
                this.pressed = false;
                this.animate().alpha(1.0F).setDuration(200L).start();
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (this.pressed) {
                this.animate().alpha(1.0F).setDuration(200L).start();
                this.performClick();
            }
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL && this.pressed) {
            this.animate().alpha(1.0F).setDuration(200L).start();
        }

        // Returning true for every action consumes the whole gesture, so this view keeps receiving
        // the moves and the release; the superclass touch handling is never run.
        return true;
    }
}
