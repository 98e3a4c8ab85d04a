// Stand-in for ViewPagerIndicator's IconPageIndicator (com.viewpagerindicator): a row of page icons, the current one selected.
package com.viewpagerindicator;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * The library's IconPageIndicator scrolls as a HorizontalScrollView, but this stub is a plain
 * LinearLayout, so icons that don't fit are cut off.
 */
public class IconPageIndicator extends LinearLayout {

    private ViewPager pager;

    private final ViewPager.SimpleOnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).setSelected(i == position);
            }
        }
    };

    public IconPageIndicator(Context context) {
        this(context, null);
    }

    public IconPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    /** Shows one icon per page of the pager's adapter, which must be an IconPagerAdapter. */
    public void setViewPager(ViewPager viewPager) {
        if (pager != null) {
            pager.removeOnPageChangeListener(pageListener);
        }
        pager = viewPager;
        pager.addOnPageChangeListener(pageListener);
        removeAllViews();
        // A pager with no adapter passes this cast as null and then fails with a
        // NullPointerException at getCount, whereas the library throws IllegalStateException.
        IconPagerAdapter adapter = (IconPagerAdapter) pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            ImageView icon = new ImageView(getContext());
            icon.setImageResource(adapter.getIconResId(i));
            final int page = i;
            icon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(page);
                }
            });
            addView(icon);
        }
        pageListener.onPageSelected(pager.getCurrentItem());
    }
}
