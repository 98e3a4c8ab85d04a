// Stand-in for ViewPagerIndicator's IconPagerAdapter (com.viewpagerindicator): the icon shown for each page.
package com.viewpagerindicator;

public interface IconPagerAdapter {

    int getIconResId(int index);

    int getCount();
}
