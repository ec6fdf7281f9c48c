/*
 * Supplies the home screen's five pages, each fragment created by
 * BaseFragment.createFragmentForType from its position, with a fixed title per page and no icons.
 */
package com.jalvirix.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.jalvirix.ui.base.BaseFragment;
import com.viewpagerindicator.IconPagerAdapter;

/**
 * 首页的ViewPager Adapter
 */

public class HomePagerAdapter extends FragmentStatePagerAdapter implements IconPagerAdapter {

    /**
     * The number of views
     */
    private static final int PAGE_COUNT = 5;

    /**
     * One title per page, indexed by position; its length has to match PAGE_COUNT.
     */
    private static final String[] TITLES = {"FamilyFragment", "ObtainRecordsFragment", "MessageFragment", "DiscoverFragment", "PersonCentreFragment"};

    public HomePagerAdapter(FragmentManager fm) {
        super(fm);
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return BaseFragment.createFragmentForType(position);
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES[position];
    }

    @Override
    public int getIconResId(int index) {
        // 0 means no icon for any page.
        return 0;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes every notifyDataSetChanged rebuild all pages instead of keeping
        // existing fragments.
        return POSITION_NONE;
    }
}
