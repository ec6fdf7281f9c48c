/*
 * Keeps the pager activity in step with the selected page. On each selection it writes a
 * position-of-total indicator and records that page's URL as the activity's current URL. Scroll
 * callbacks do nothing.
 */
package com.jalvirix.ui.activity.records;

import android.support.v4.view.ViewPager;

import com.jalvirix.R;
import com.jalvirix.common.helper.Logger;

class ImagePageChangeListener implements ViewPager.OnPageChangeListener {
    final ImagePagerActivity activity;
    final String[] urls;

    ImagePageChangeListener(ImagePagerActivity activity, String[] urls) {
        this.activity = activity;
        this.urls = urls;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

        // Positions are zero-based, so selecting the second of five pages formats the indicator
        // with 2 and 5.
        final String format = activity.getString(R.string.viewpager_indicator, position + 1, activity.viewPager.getAdapter().getCount());
        activity.indicator.setText(format);

        Logger.info("ImagePagerActivity", "测试pagerPosition=" + position);
        // urls needs an entry for every adapter position; concatenating with "" turns a null entry
        // into the text "null".
        activity.currentUrl = "" + urls[position];
        Logger.info("ImagePagerActivity", "当前选择的chooseItemOrgUrl=" + activity.currentUrl + ">pagerPosition=" + activity.pagerPosition);

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
