/*
 * Turns an image view into a button: ACTION_DOWN fades it to 0.5 alpha over 200 ms, moving outside
 * its bounds drops the press and restores opacity, and ACTION_UP clicks only while the press is
 * still held.
 */
package com.fenbedex.fenbedex.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ImageViewBtnAlpha extends androidx.appcompat.widget.AppCompatImageView {
    private boolean pressed = false;

    public ImageViewBtnAlpha(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            pressed = true;
            animate().alpha(0.5f).setDuration(200).start();
        } else if (pressed && event.getAction() == MotionEvent.ACTION_MOVE) {
            // Coordinates are view-local, so x outside 0..getWidth() or y outside 0..getHeight()
            // means the finger has left the image.
            if (event.getX() < 0 || event.getX() > getWidth() || event.getY() < 0 || event.getY() > getHeight()) {
                pressed = false;
                animate().alpha(1f).setDuration(200).start();
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (pressed) {
                animate().alpha(1f).setDuration(200).start();
                performClick();
            }
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL && pressed) {
            animate().alpha(1f).setDuration(200).start();
        }
        // Returning true for each event keeps the rest of the gesture coming here.
        return true;
    }
}
