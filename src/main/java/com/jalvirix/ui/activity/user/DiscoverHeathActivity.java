/*
 * Shows five pages of DiscoverHealthItemFragment in a ViewPager, a horizontally scrolling row of
 * five text tabs, and an image that serves as a cursor under the selected tab. Tabs and cursor are
 * each a quarter of the screen wide, so four tabs fit on screen at once. Tapping a tab selects its
 * page through the tab's integer tag. PageChangeListener then moves the cursor with zero-length
 * TranslateAnimations, scrolls the tab row, recolors the labels and asks the selected fragment to
 * load its cached data. The listener and the activity share startOffset, currentOffset,
 * currentPosition and isScrolling to track where the cursor is drawn.
 */
package com.jalvirix.ui.activity.user;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvirix.R;
import com.jalvirix.common.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class DiscoverHeathActivity extends FragmentActivity implements View.OnClickListener {
	private ViewPager viewPager;
	private HorizontalScrollView scrollView;
	private LinearLayout tabContainer;
	private ImageView cursorImage;
	private ArrayList<Fragment> fragments;
	private static final String TAG = "DiscoverHeathActivity";
	private int screenWidth;
	/**
	 * startOffset and currentOffset are cursor x positions in pixels and currentPosition is the
	 * selected page index; isScrolling is set true when the pager starts settling and false when a
	 * drag starts.
	 */
	private int startOffset;
	private int currentPosition;
	private int tabWidth;
	private boolean isScrolling;
	private int currentOffset;

	TextView[] tabViews = new TextView[] {};
	List<TextView> tabList = new ArrayList<TextView>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_discover_heath);
		CommonUtils.bindBackButton(this);
		// 当前手机屏幕宽度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;

		scrollView = (HorizontalScrollView) findViewById(R.id.hsv_view);
		tabContainer = (LinearLayout) findViewById(R.id.hsv_content);
		cursorImage = (ImageView) findViewById(R.id.img1);

		// Rounds a quarter of the screen width to the nearest pixel, e.g. 1080 px gives 270.5
		// truncated to 270, while 1082 px gives 271.
		tabWidth = (int) (screenWidth / 4.0 + 0.5);

		// The cursor is as wide as one tab, so it covers exactly one label.
		cursorImage.getLayoutParams().width = tabWidth;

		viewPager = (ViewPager) findViewById(R.id.pager);
		initTabs();
		initFragments();
	}

	private void initFragments() {
		fragments = new ArrayList<Fragment>();
		for (int i = 0; i < 5; i++) {
			Bundle data = new Bundle();
			// Each fragment gets its 1-based index as the "text" argument, "1" through "5".
			data.putString("text", "" + (i + 1));
			DiscoverHealthItemFragment fragment = new DiscoverHealthItemFragment();
			fragment.setArguments(data);
			fragments.add(fragment);
		}
		FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager(), fragments);
		viewPager.setAdapter(adapter);
		// The same list is handed in again; because getItemPosition returns POSITION_NONE, the
		// resulting notifyDataSetChanged makes the pager rebuild its pages.
		adapter.setFragments(fragments);
		viewPager.setOnPageChangeListener(new PageChangeListener());
		viewPager.setCurrentItem(0);
	}

	private void initTabs() {
		for (int i = 0; i < 5; i++) {
			RelativeLayout layout = new RelativeLayout(this);

			TextView view = new TextView(this);
			view.setText("第" + (i + 1) + "个");
			RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			rp.addRule(RelativeLayout.CENTER_IN_PARENT);

			layout.addView(view, rp);

			// Each tab cell is a quarter of the screen wide and 50 pixels high; the tag set below
			// is the page index that onClick jumps to.
			tabContainer.addView(layout, (int) (screenWidth / 4 + 0.5f), 50);
			layout.setOnClickListener(this);
			layout.setTag(i);

			tabList.add(view);

			tabViews = new TextView[] { view };
		}
	}

	public void onClick(View v) {
		// The tag holds the page index, boxed as an Integer in initTabs.
		viewPager.setCurrentItem((Integer) v.getTag());
	}

	/**
	 * Colors the label at position green (#7db64f) and every other label black; position is both
	 * the page index and the label's index in tabList.
	 */
	void highlightTab(int position) {
		for (int i = 0; i < tabList.size(); i++) {
			if (i == position) {
				tabList.get(i).setTextColor(Color.parseColor("#7db64f"));
			} else {
				tabList.get(i).setTextColor(Color.parseColor("#000000"));
			}
		}
	}

	private class FragmentAdapter extends FragmentPagerAdapter {
		private FragmentManager fragmentManager;
		private ArrayList<Fragment> fragments;

		public FragmentAdapter(FragmentManager fm) {
			super(fm);
			this.fragmentManager = fm;
		}

		public FragmentAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
			super(fm);
			this.fragmentManager = fm;
			this.fragments = fragments;
		}

		@Override
		public int getCount() {
			return this.fragments.size();
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = fragments.get(position);
			return fragment;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE marks every existing page as stale, so each notifyDataSetChanged
			// recreates the pages instead of keeping the old ones.
			return FragmentPagerAdapter.POSITION_NONE;
		}

		public void setFragments(ArrayList<Fragment> fragments) {
			this.fragments = fragments;
			this.notifyDataSetChanged();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return super.instantiateItem(container, position);
		}
	}

	public class PageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
			// State 1 is ViewPager's dragging state and 2 its settling state, and idle changes
			// nothing. A drag clears isScrolling, so onPageScrolled ignores finger movement.
			// Settling turns it on and, if the pager stays on the same page, moves the cursor back
			// to that page's tab.
			if (state == 1) {
				isScrolling = false;
				return;
			} else if (state == 2) {
				isScrolling = true;
			} else {
				return;
			}

			// Resetting currentOffset to the selected tab's x makes the next onPageScrolled
			// animate from the tab's resting position.
			currentOffset = currentPosition * tabWidth;

			if (viewPager.getCurrentItem() == currentPosition) {
				// 取消动画
				cursorImage.clearAnimation();
				// 计算该移动的距离
				int toPosition = currentPosition * tabWidth;
				// 将此属性设置为true可以使得图片停在动画结束时的位置
				TranslateAnimation animation = new TranslateAnimation(startOffset, toPosition, 0, 0);
				animation.setFillAfter(true);
				// 动画时间
				animation.setDuration(1);

				cursorImage.startAnimation(animation);
				scrollView.invalidate();
				startOffset = toPosition;
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			if (!isScrolling)
				return;

			if (currentPosition == position)// 当前焦点在左边时
			{
				// With tabWidth 270 and currentPosition 1, moving right reports position 1, so an
				// offset of 0.5 gives 270 + 135 = 405; moving left reports position 0, so an
				// offset of 0.5 gives 270 - 135 = 135.
				startOffset = tabWidth * currentPosition + (int) (tabWidth * positionOffset);
			}

			if (currentPosition == position + 1)// 当前焦点在右边
			{
				startOffset = tabWidth * currentPosition - (int) (tabWidth * (1 - positionOffset));
			}
			// A zero-length animation with fillAfter just redraws the cursor at the new x;
			// currentOffset is then moved to match.
			TranslateAnimation animation = new TranslateAnimation(currentOffset, startOffset, 0, 0);

			animation.setFillAfter(true);
			animation.setDuration(0);
			cursorImage.startAnimation(animation);
			scrollView.invalidate();

			currentOffset = startOffset;
		}

		@Override
		public void onPageSelected(int position) {
			// setting the start and end offset of the animation
			// 位移动画
			// 计算该移动的距离
			int toPosition = tabWidth * position;
			// Starts from the x last set while scrolling and ends on the selected tab;
			// currentOffset and currentPosition are updated right away, so later scroll events
			// measure from this tab.
			TranslateAnimation animation = new TranslateAnimation(startOffset, toPosition, 0, 0);

			currentOffset = tabWidth * position;
			// 更新当前页下标(当前位置)
			currentPosition = position;
			animation.setFillAfter(true);
			// 动画时间
			animation.setDuration(0);

			// 更新图片的位置
			cursorImage.startAnimation(animation);
			// 让矩形水平移动
			scrollView.smoothScrollTo((currentPosition - 1) * tabWidth, 0);

			// The tab row was just scrolled to one tab before the selected one, e.g. page 3 with
			// tabWidth 270 scrolls to 540, leaving the previous tab at the left edge. Each page is
			// a DiscoverHealthItemFragment, so the cast below holds.
			highlightTab(position);

			((DiscoverHealthItemFragment) fragments.get(position)).loadCachedData();
		}
	}
}
