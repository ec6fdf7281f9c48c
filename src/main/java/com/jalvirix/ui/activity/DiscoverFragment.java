/*
 * Builds the health-news screen with one tab and one DiscoverHealthItemFragment page per ZiXunType
 * channel read from the database, joined in a ViewPager. Tab clicks and EventBus tab selections
 * move the pager. PageChangeListener then slides the indicator image under the tabs, scrolls the
 * tab strip, recolours the labels and asks the new page to load its cached data. Tabs and
 * indicator share one width, tabWidth, and the indicator position is carried across scroll
 * callbacks in indicatorOffset and lastOffset.
 */
package com.jalvirix.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvirix.R;
import com.jalvirix.callback.DiscoverRefreshListener;
import com.jalvirix.callback.TabSelectListener;
import com.jalvirix.common.core.EventBus;
import com.jalvirix.common.helper.Logger;
import com.jalvirix.common.utils.CommonUtils;
import com.jalvirix.dao.ZiXunTypeDao;
import com.jalvirix.entities.ZiXunType;
import com.jalvirix.ui.activity.user.DiscoverHealthItemFragment;
import com.jalvirix.ui.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 健康资讯 fragment
 */
public class DiscoverFragment extends BaseFragment implements View.OnClickListener, TabSelectListener, DiscoverRefreshListener {
    private static final String TAG = "DiscoverFragment";
    private HorizontalScrollView tabScrollView;
    private LinearLayout tabContainer;
    private ViewPager viewPager;
    TextView[] tabViews = new TextView[]{};
    List<TextView> tabViewList=new ArrayList<TextView>();
    private ImageView indicator;
    private int screenWidth;
    /**
     * indicatorOffset is the indicator's latest target x in pixels and lastOffset is where the
     * last animation left it; each new TranslateAnimation runs from one to the other.
     */
    private int indicatorOffset;
    private int lastOffset;
    private int currentPosition;
    private int tabWidth;
    /**
     * Set true when the pager starts settling and false when a drag starts; while it is true,
     * onPageScrolled stops moving the indicator.
     */
    private boolean isDragging;
    List<ZiXunType> channels = new ArrayList<ZiXunType>();
    private ArrayList<Fragment> fragments;


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The tab-select listener is registered before the view is built, and the refresh listener
        // only once channels are loaded; onDestroy removes both.
        EventBus.getInstance().register((TabSelectListener) this);
        return createContentView(inflater, container);
    }
    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container) {
        View rootView = null;
        // Without an inflater or container nothing is built and null is returned, leaving the
        // pager and tab fields unset.
        if (inflater != null && container != null) {
            rootView = inflater.inflate(R.layout.fragment_discover, container, false);
            channels = ZiXunTypeDao.findAll(getActivity());
            if (channels != null) {
                DisplayMetrics dm = new DisplayMetrics();
                this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
                screenWidth = dm.widthPixels;
                tabScrollView = (HorizontalScrollView) rootView.findViewById(R.id.hsv_view);
                tabContainer = (LinearLayout) rootView.findViewById(R.id.hsv_content);
                indicator = (ImageView) rootView.findViewById(R.id.img1);
                // From four channels up each tab is a quarter of the screen wide; otherwise the
                // width is split evenly. At 1080 px, five channels give 270 px and three give 360
                // px. An empty list also takes the quarter width, which avoids dividing by zero.
                if (channels.size()>=4 || channels.size()==0) {
                    tabWidth=(int)((double)screenWidth / 4 + 0.5);
                }else{
                    // screenWidth / channels.size() is integer division, so 1000 px over three
                    // channels gives 333 and the added 0.5 changes nothing.
                    tabWidth=(int) (screenWidth/channels.size()+0.5f);
                }
                // The indicator is one tab wide, so tabWidth * index lands it exactly under tab
                // index.
                indicator.getLayoutParams().width = tabWidth;
                viewPager = (ViewPager) rootView.findViewById(R.id.pager);
                setupTabs();
                setupPager();
                EventBus.getInstance().register((DiscoverRefreshListener)this);
            }
        }
        return rootView;
    }
    @Override
    public void onDestroy() {
        EventBus.getInstance().unregister((DiscoverRefreshListener) this);

        EventBus.getInstance().unregister((TabSelectListener) this);
        super.onDestroy();
    }

    private void setupPager() {
        fragments = new ArrayList<Fragment>();
        for (int i = 0; i < channels.size(); i++) {
            ZiXunType zxt = channels.get(i);

            Bundle bundle = new Bundle();
            bundle.putSerializable("zxt",zxt);
            bundle.putInt("position",i);

            DiscoverHealthItemFragment discoverHealthItemFragment = new DiscoverHealthItemFragment();
            discoverHealthItemFragment.setArguments(bundle);
            fragments.add(discoverHealthItemFragment);
        }

        DiscoverPagerAdapter adapter = new DiscoverPagerAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        // setFragments hands over the same list again and calls notifyDataSetChanged; because
        // getItemPosition returns POSITION_NONE, the pager rebuilds its pages.
        adapter.setFragments(fragments);
        PageChangeListener onPageChangeListener = new PageChangeListener();
        viewPager.setOnPageChangeListener(onPageChangeListener);
        // Keeps up to five pages alive on each side of the current one, so with six or fewer
        // channels no page is torn down while swiping.
        viewPager.setOffscreenPageLimit(5);
        viewPager.setCurrentItem(0);
    }
    private void setupTabs() {
        for (int i = 0; i < channels.size(); i++) {
            RelativeLayout tabLayout = new RelativeLayout(getActivity());
            TextView tabText = new TextView(getActivity());
            tabText.setText(channels.get(i).bsName);
            int deviceWidth = CommonUtils.getScreenWidth(getActivity());
            // Text size steps down as the screen gets wider: 11 sp from 1400 px, 14 sp from 1080
            // px, 16 sp below that.
            if (deviceWidth >= 1400) {
                tabText.setTextSize(11);
            } else if (deviceWidth < 1400 && deviceWidth >= 1080) {
                tabText.setTextSize(14);
            } else if (deviceWidth < 1080) {
                tabText.setTextSize(16);
            }
            // The first tab starts highlighted to match page 0; highlightTab later uses black, not
            // this grey, for unselected tabs.
            if (i==0) {
                tabText.setTextColor(Color.parseColor("#4b6baf"));
            }else{
                tabText.setTextColor(Color.parseColor("#666666"));
            }
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            tabLayout.addView(tabText, layoutParams);
            // Same width rule as tabWidth, with each tab 50 px high, so tab slots and the
            // indicator stay aligned.
            if (channels.size() < 4) {
                tabContainer.addView(tabLayout, (int) (screenWidth / channels.size() + 0.5f), 50);
            }else{
                tabContainer.addView(tabLayout, (int) ((double) screenWidth / 4 + 0.5), 50);
            }
            tabLayout.setOnClickListener(this);
            tabLayout.setTag(i);
            tabViewList.add(tabText);
            tabViews=new TextView[]{tabText};
        }
    }
    @Override
    public void selectTab(int type) {
        // Type 1 selects the first page and type 2 the second; any other type is ignored.
        if (type == 1) {
            viewPager.setCurrentItem(0);
        } else if (type == 2) {
            viewPager.setCurrentItem(1);
        }
    }
    public class PageChangeListener implements ViewPager.OnPageChangeListener {

        public void onPageSelected(int index) {
            // Moves the indicator in zero time from its current offset to the selected tab; for
            // example, index 2 with 270 px tabs ends at 540.
            Animation animation = new TranslateAnimation(indicatorOffset, tabWidth * index, 0, 0);
            lastOffset = tabWidth * index;
            currentPosition = index;
            animation.setFillAfter(true);
            animation.setDuration(0);
            indicator.startAnimation(animation);
            // Scrolls the strip so the tab before the selected one sits at the left edge, which
            // keeps neighbours in view.
            tabScrollView.smoothScrollTo((currentPosition - 1) * tabWidth, 0);
            highlightTab(index);
            ((DiscoverHealthItemFragment)fragments.get(index)).loadCachedData();

        }

        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Follows the finger only while not settling. Moving right from tab 1 at 270 px with
            // offset 0.5 gives 270 + 135 = 405. Moving left, position is 0, and offset 0.75 gives
            // 270 - 67 = 203.
            if (isDragging == false) {
                if (currentPosition == position) {
                    indicatorOffset = tabWidth * currentPosition
                            + (int) (tabWidth * positionOffset);
                }
                if (currentPosition == (position + 1)) {
                    indicatorOffset = tabWidth * currentPosition
                            - (int) (tabWidth * (1 - positionOffset));
                }

                Animation animation = new TranslateAnimation(
                        lastOffset, indicatorOffset, 0, 0);
                animation.setFillAfter(true);
                animation.setDuration(0);
                indicator.startAnimation(animation);
                tabScrollView.invalidate();
                lastOffset = indicatorOffset;
            }
        }

        public void onPageScrollStateChanged(int arg0) {
            // State 1 is ViewPager dragging and turns indicator tracking back on. State 2 is
            // settling; it stops tracking and, if the pager stays on the same page, snaps the
            // indicator back under the current tab in one millisecond.
            if (arg0 == 1) {
                isDragging = false;
            } else if (arg0 == 2) {
                isDragging = true;
                lastOffset = tabWidth * currentPosition;
                if (viewPager.getCurrentItem() == currentPosition) {
                    indicator.clearAnimation();
                    Animation animation = new TranslateAnimation(
                            indicatorOffset, tabWidth * currentPosition, 0, 0);
                    animation.setFillAfter(true);
                    animation.setDuration(1);
                    indicator.startAnimation(animation);
                    tabScrollView.invalidate();
                    indicatorOffset = tabWidth * currentPosition;
                }
            }

        }
    }
    private class DiscoverPagerAdapter extends FragmentPagerAdapter {
        private ArrayList<Fragment> fragments;
        private FragmentManager fragmentManager;

        public DiscoverPagerAdapter(FragmentManager fm) {
            super(fm);
            fragmentManager = fm;
        }
        public DiscoverPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
            super(fm);
            fragmentManager = fm;
            this.fragments = fragments;
        }
        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE marks every page as changed, so notifyDataSetChanged drops and re-adds
            // them all.
            return POSITION_NONE;
        }

        public void setFragments(ArrayList<Fragment> fragments) {
            this.fragments = fragments;
            notifyDataSetChanged();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }
    }

    @Override
    public void onClick(View v) {
        // The tag is the Integer index set in setupTabs; the page listener then does the
        // recolouring and the indicator move.
        int position = (Integer) v.getTag();
        Logger.log(TAG, "position后=" + position);
        viewPager.setCurrentItem(position);
    }

    /**
     * Colours the label at tabID blue and all others black; a tabID outside the list leaves every
     * label black.
     */
    void  highlightTab(int tabID){
        for (int i=0;i<tabViewList.size();i++){
            if (i==tabID){
                tabViewList.get(i).setTextColor(Color.parseColor("#4b6baf"));
            }else{
                tabViewList.get(i).setTextColor(Color.parseColor("#000000"));
            }
        }
    }
}
