package com.jalvirix.ui.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.jalvirix.R;
import com.jalvirix.common.utils.PinyinUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Adapter whose filter matches items by their own text or by keyword sets, such as the pinyin sets
 * built by buildKeywordSets, supplied through setKeywordSets.
 */
public class SearchableArrayAdapter<T> extends BaseAdapter implements Filterable {
	/**
	 * Contains the list of objects that represent the data of this ArrayAdapter. The content of this list is referred to
	 * as "the array" in the documentation.
	 */
	private List<T> items;
	/**
	 * Must be set before any filter with a non-empty constraint. It needs one set per item, in the
	 * same order as the items in the filter snapshot; otherwise get(i) fails.
	 */
	private List<Set<String>> itemKeywords;
    private ArrayList<T> originalItems;
	/**
	 * Lock used to modify the content of {@link #items}. Any write operation performed on the array should be
	 * synchronized on this lock. This lock is also used by the filter (see {@link #getFilter()} to make a synchronized
	 * copy of the original array of data.
	 */
	private final Object lock = new Object();

    public static final int NO_POSITION = -1;

	/**
	 * The resource indicating what views to inflate to display the content of this array adapter.
	 */
	private int resourceId;

	/**
	 * Layout inflater used to inflate views.
	 */
	private LayoutInflater inflater;

	/**
	 * A filter used to filter the array adapter.
	 */
	private SearchFilter filter;

    private int keywordLimit = 5;

    /**
	 * Constructor
	 */
	public SearchableArrayAdapter(Context context, int resourceId, List<T> pItems,int pKeywordLimit) {
		init(context, resourceId, 0, pItems);
        keywordLimit = pKeywordLimit;
	}

	/**
	 * Constructor
	 */
	public SearchableArrayAdapter(Context context, int resourceId, T[] pItems,int pKeywordLimit) {
		init(context, resourceId, 0, new ArrayList<T>(Arrays.asList(pItems)));
        keywordLimit = pKeywordLimit;
    }

	private void init(Context context, int textViewResourceId, int textViewId, List<T> pItems) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        resourceId = textViewResourceId;
		items = pItems;
	}

	private List<Set<String>> buildKeywordSets(T[] itemArray) {
		List<Set<String>> itemKeywords = new ArrayList<Set<String>>();
		for (int i = 0; i < itemArray.length; i++) {
			itemKeywords.add(PinyinUtils.toPinyinSet(itemArray[i].toString()));
		}
		return itemKeywords;
	}

	private List<Set<String>> buildKeywordSetsFromList(List<T> itemArray) {
		List<Set<String>> itemKeywords = new ArrayList<Set<String>>();
		for (int i = 0; i < itemArray.size(); i++) {
			itemKeywords.add(PinyinUtils.toPinyinSet(itemArray.get(i).toString()));
		}
		return itemKeywords;
	}

	public void replaceAll(List<T> pItems) {
		synchronized (lock) {
			items.clear();
			items.addAll(pItems);
			if (originalItems != null) {
				originalItems = new ArrayList<T>(pItems);
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Stored as given. The list is indexed in parallel with the item snapshot used for
	 * filtering.
	 */
	public void setKeywordSets(List<Set<String>> pItemKeywords) {
		this.itemKeywords = pItemKeywords;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getCount() {
		return items.size();
	}

	/**
	 * Returns the item associated with the specified position in the list.
	 *
	 * @param position The position of the item within the adapter's data set whose row id we want.
	 *
	 * @return The item associated with the specified position.
     */
	@Override
	public T getItem(int position) {
		return items.get(position);
	}

	public int positionOf(T item) {
		return items.indexOf(item);
	}

	/**
	 * {@inheritDoc}
	 * @see android.widget.ArrayAdapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		// The id is the position, so ids change whenever filtering changes the list.
		return position;
	}

	/**
	 * {@inheritDoc}
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View,
	 *      android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return createItemView(position, convertView, parent, resourceId);
	}

	/**
	 * Reuses convertView when one is given. The layout must hold a TextView with id item_tv; a
	 * view of another type there raises IllegalStateException.
	 */
	private View createItemView(int position, View convertView,
	                            ViewGroup parent, int resIds) {
		View view;
		TextView text;
		if (convertView == null) {
			view = inflater.inflate(resIds, parent, false);
		} else {
			view = convertView;
		}
		try {
			text = (TextView) view.findViewById(R.id.item_tv);
		} catch (ClassCastException e) {
			Log.e("ArrayAdapter",
					"You must supply a resource ID for a TextView");
			throw new IllegalStateException(
					"ArrayAdapter requires the resource ID to be a TextView", e);
		}

		text.setText(getItem(position).toString());
		return view;
	}

	/**
	 * Returns 0 until getFilter has been called. A filter with an empty constraint leaves the
	 * previous count in place.
	 */
	public int getFilteredCount() {
		return filter == null ? 0 : filter.getResultCount();
	}

	@Override
	public Filter getFilter() {
		if (filter == null) {
			filter = new SearchFilter();
		}
		return filter;
	}

	/**
	 * <p>
	 * A custom filter we use to filter our item list.
	 * </p>
	 */
	private class SearchFilter extends Filter {
		/**
		 * Number of results after filtering is completed.
		 */
		int resultCount;

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults filterResults = new FilterResults();
			// Copy the current items the first time we filter.
			if (originalItems == null) {
				// The snapshot is taken once here; replaceAll replaces it afterwards.
				synchronized (lock) {
					originalItems = new ArrayList<T>(items);
				}
			}
			// If the constraint is not empty...
			if (constraint != null && constraint.length() != 0) {
				// Lower the case of the constraint...
				String constraintStr = constraint.toString().toLowerCase(Locale.CHINESE);
				// Grab our original item list...
                ArrayList<T> values = originalItems;
				int count = values.size();
                // Matches are collected in a set. Duplicates collapse by equals/hashCode, and the
                // result order follows the HashSet rather than the original list.
                Set<T> valueSet = new HashSet<T>(count);

                for (int i = 0; i < count; i++) {
                    final T value = values.get(i);
                    String valueStr = value.toString().toLowerCase(Locale.CHINESE);
                    Set<String> keywordList = itemKeywords.get(i);
                    // For each keyword of the item, the item matches if the constraint occurs in
                    // that keyword or in the item's own lowercased text.
                    for (String keyword:keywordList) {
                        String lowerKeyword = keyword.toString().toLowerCase(Locale.CHINESE);
                        int startOffset = lowerKeyword.indexOf(constraintStr);
                        if (startOffset != -1) {
                            valueSet.add(value);
                        } else if (valueStr.indexOf(constraintStr) != -1) {
                            valueSet.add(value);
                        }
                    }
                }
                List<T> matchItems = toList(valueSet);
				// Set the results.
				filterResults.values = matchItems;
				filterResults.count = matchItems.size();
				resultCount = matchItems.size();
			} else {
				// Add everything if this is empty.
				synchronized (lock) {
					// A null or empty constraint restores a copy of the full snapshot.
					ArrayList<T> list = new ArrayList<T>(originalItems);
					filterResults.values = list;
					filterResults.count = list.size();
				}
			}
			return filterResults;
		}

		@Override
		protected void publishResults(CharSequence charSequence,
									  FilterResults filterResults) {
			// The filter result becomes the adapter's list. An empty result invalidates the data
			// set instead of reporting a change.
			items = (List<T>) filterResults.values;
			if (filterResults.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}

		public int getResultCount() {
			return resultCount;
		}

	}

    public <T> Set<T> toHashSet(List<T> objects) {
        return new HashSet<T>(objects);
    }

    public <T> List<T> toList(Set<T> objects) {
        return new ArrayList<T>(objects);
    }

}
