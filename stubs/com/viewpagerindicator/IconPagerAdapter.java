package com.viewpagerindicator;

/**
 * Stand-in for ViewPagerIndicator's IconPagerAdapter (served only as apklib sources).
 */
public interface IconPagerAdapter {
    int getIconResId(int index);

    int getCount();
}
