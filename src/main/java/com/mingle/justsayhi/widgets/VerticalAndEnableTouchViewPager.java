/*
 * Adds two things to VerticalViewPager: a tap reports the current page index to a listener, and a
 * disabled view stops paging. Taps come from a GestureDetector that dispatchTouchEvent feeds
 * before the pager's own intercept and touch handling run.
 */
package com.mingle.justsayhi.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * The vertical pager of the feeds: a tap on it reports the current page to its
 * OnItemClickListener, and while it is disabled it ignores swipes.
 */
public class VerticalAndEnableTouchViewPager extends VerticalViewPager {

    public interface OnItemClickListener {
        void onItemClick(int index);
    }

    private OnItemClickListener onItemClickListener;
    private GestureDetector tapDetector;

    public VerticalAndEnableTouchViewPager(Context context) {
        this(context, null);
    }

    public VerticalAndEnableTouchViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(getCurrentItem());
                }
                return true;
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector sees every event, including while the view is disabled, so taps are still
        // reported when swiping is off. It also sees each event before the pager's handling
        // changes its coordinates.
        tapDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While disabled, returning false keeps the pager from taking gestures from its children
        // and from scrolling.
        return isEnabled() && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return isEnabled() && super.onTouchEvent(ev);
    }
}
