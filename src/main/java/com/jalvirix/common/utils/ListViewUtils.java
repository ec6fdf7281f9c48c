package com.jalvirix.common.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Gives a list or grid that sits inside a scroll view the full height of its content, so it
 * does not scroll on its own. setListViewHeight is also what callers named adjust, adjustHeight,
 * fixHeight, resizeToContent and scrollTo.
 */
public final class ListViewUtils {

	private ListViewUtils() {
	}

	/**
	 * Height = every item's measured height + the dividers + extraHeight, never below minHeight.
	 * Without an adapter nothing changes.
	 */
	public static void setListViewHeight(ListView listView, int extraHeight, int minHeight) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int total = 0;
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			total += item.getMeasuredHeight();
		}
		if (count > 1) {
			total += listView.getDividerHeight() * (count - 1);
		}
		total += listView.getPaddingTop() + listView.getPaddingBottom() + extraHeight;
		setHeight(listView, Math.max(total, minHeight));
	}

	/**
	 * Height = the tallest item of each row of numColumns items, plus verticalSpacing between
	 * rows. Without an adapter, or with numColumns below 1, nothing changes.
	 */
	public static void adjustGridHeight(GridView gridView, int numColumns, int verticalSpacing) {
		ListAdapter adapter = gridView.getAdapter();
		if (adapter == null || numColumns < 1) {
			return;
		}
		int count = adapter.getCount();
		int total = 0;
		int rows = 0;
		for (int start = 0; start < count; start += numColumns) {
			int rowHeight = 0;
			for (int i = start; i < Math.min(start + numColumns, count); i++) {
				View item = adapter.getView(i, null, gridView);
				item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
						View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
				rowHeight = Math.max(rowHeight, item.getMeasuredHeight());
			}
			total += rowHeight;
			rows++;
		}
		if (rows > 1) {
			total += verticalSpacing * (rows - 1);
		}
		total += gridView.getPaddingTop() + gridView.getPaddingBottom();
		setHeight(gridView, total);
	}

	private static void setHeight(View view, int height) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
		} else {
			params.height = height;
		}
		view.setLayoutParams(params);
	}
}
