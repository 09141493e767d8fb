/*
 * Turns horizontal flings on a view into onSwipeRight or onSwipeLeft calls through a
 * GestureDetector, and subclasses supply those two methods.
 */
package com.fenbedex.fenbedex.pages.main.dashboard.chart;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.text.ParseException;

public class SwipeTouchListener implements View.OnTouchListener {

    private final GestureDetector gestureDetector;

    public SwipeTouchListener (Context context){
        gestureDetector = new GestureDetector(context, new FlingListener());
    }

    private final class FlingListener extends GestureDetector.SimpleOnGestureListener{

        private static final int SWIPE_THRESHOLD = 100;
        private static final int SWIPE_VELOCITY_THRESHOLD = 100;

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true claims the down event. Without it the detector would not be sent the
            // rest of the gesture, and onFling would not fire.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent motionEventLower, MotionEvent motionEventUpper,
                               float velocityX, float velocityY) { boolean result = false;
            try {
                float diffY = motionEventUpper.getY() - motionEventLower.getY();
                float diffX = motionEventUpper.getX() - motionEventLower.getX();
                // A fling counts only when it moves more across than down and both its horizontal
                // distance and speed exceed 100. For example, diffX 150, diffY 40 and velocityX
                // 300 call onSwipeRight.
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                        if (diffX > 0) {
                            onSwipeRight();
                        } else {
                            onSwipeLeft();
                        }
                        result =true; } }
            }
            catch (Exception exception)
            {
                // Any exception from a swipe handler, including the NullPointerException thrown by
                // the base versions, is printed and leaves the result false.
                exception.printStackTrace(); }
            return result; } }



    // Must be overridden by subclasses.
    public void onSwipeRight() throws ParseException { throw null; }
    // Must be overridden by subclasses.
    public void onSwipeLeft() throws ParseException { throw null; }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }
}
