/*
 * Turns a view's touches into onClick, onSwipeTop and onSwipeBottom, which do nothing here and are
 * for subclasses to override. onTouch builds the GestureDetector lazily on the first event and
 * records the view, and the inner GestureListener calls back with that view.
 */
package com.mingle.justsayhi.utils;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * A touch listener that reports a tap or a vertical swipe on its view. The context may be null
 * (the view's own is used then).
 */
public class OnSwipeTouchListener implements View.OnTouchListener {

    private static final int SWIPE_THRESHOLD = 100;
    private static final int SWIPE_VELOCITY_THRESHOLD = 100;

    private final Context context;
    private GestureDetector gestureDetector;
    private View touchedView;

    public OnSwipeTouchListener(Context context) {
        this.context = context;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (gestureDetector == null) {
            gestureDetector = new GestureDetector(context != null ? context : view.getContext(), new GestureListener());
        }
        // Kept in a field because the gesture callbacks receive only motion events; one listener
        // set on several views reports the view touched last.
        touchedView = view;
        return gestureDetector.onTouchEvent(event);
    }

    public void onClick(View view) {
    }

    public void onSwipeTop(View view) {
    }

    public void onSwipeBottom(View view) {
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Claiming the down event makes onTouch return true for it, so the view keeps receiving
         * the rest of the gesture and a tap or fling can be found.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            onClick(touchedView);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (e1 == null) {
                return false;
            }
            float diffY = e2.getY() - e1.getY();
            float diffX = e2.getX() - e1.getX();
            // A swipe must be mostly vertical, longer than 100 px and faster than 100 px/s. For
            // example, 150 down and 40 across at 800 px/s calls onSwipeBottom, the same move
            // upward calls onSwipeTop, and 80 down is ignored.
            if (Math.abs(diffY) > Math.abs(diffX) && Math.abs(diffY) > SWIPE_THRESHOLD
                    && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                if (diffY > 0) {
                    onSwipeBottom(touchedView);
                } else {
                    onSwipeTop(touchedView);
                }
                return true;
            }
            return false;
        }
    }
}
