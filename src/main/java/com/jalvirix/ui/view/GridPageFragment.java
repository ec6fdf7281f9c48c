package com.jalvirix.ui.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvirix.R;
import com.jalvirix.common.image.loader.ImageLoaderHelper;
import com.jalvirix.common.core.EventBus;

import org.json.JSONObject;

/**
 * One page of the family picker: up to "columns" members side by side, each a headshot, a name
 * and a highlight mark. Items are the key strings of JsonUtils.toKeyString / toJsonString (a JSON
 * object: "id", "name", "headshotUrl"; the "add" entry has id "-1"). A tapped item goes to the
 * Callback with its highlight view and its id (the headshot URL when it has no id). The item equal
 * to the keyword is highlighted (pendingSelect is not used: nothing is selected before a tap
 * or a keyword). Attach and detach are reported through EventBus to the
 * pager adapters of the same mode and group.
 */
public class GridPageFragment extends Fragment {

    public enum Mode {
        INCREASE_OBTAIN, INCREASE_UPLOAD
    }

    public interface Callback {
        void onItemClick(View view, View highlightView, String id);

        void onItemProgressClick(View holder, String headshotUrl);

        void onKeywordChanged(String keyword);
    }

    private static final String ARG_ITEMS = "items";
    private static final String ARG_COLUMNS = "columns";
    private static final String ARG_MODE = "mode";
    private static final String ARG_GROUP = "group";

    private String[] items;
    private int columns;
    private Mode mode;
    private int groupIndex;
    private Callback callback;
    private String keyword;
    private View[] highlights;

    public static GridPageFragment newInstance(String[] items, int columns, Mode mode, boolean pendingSelect,
                                               Callback callback, int groupIndex) {
        GridPageFragment fragment = new GridPageFragment();
        Bundle args = new Bundle();
        args.putStringArray(ARG_ITEMS, items);
        args.putInt(ARG_COLUMNS, columns);
        args.putSerializable(ARG_MODE, mode);
        args.putInt(ARG_GROUP, groupIndex);
        fragment.setArguments(args);
        fragment.callback = callback;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        items = args.getStringArray(ARG_ITEMS);
        columns = args.getInt(ARG_COLUMNS);
        mode = (Mode) args.getSerializable(ARG_MODE);
        groupIndex = args.getInt(ARG_GROUP);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout row = new LinearLayout(getActivity());
        row.setOrientation(LinearLayout.HORIZONTAL);
        highlights = new View[items.length];
        for (int i = 0; i < columns; i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            if (i >= items.length) {
                row.addView(new View(getActivity()), params);
                continue;
            }
            View itemView = inflater.inflate(R.layout.grid_page_item, row, false);
            bindItem(itemView, i);
            row.addView(itemView, params);
        }
        EventBus.getInstance().notifyFragmentAttached(this, mode, groupIndex);
        return row;
    }

    private void bindItem(View itemView, int index) {
        JSONObject item = parse(items[index]);
        final String headshotUrl = item.optString("headshotUrl");
        String itemId = item.optString("id");
        final String id = itemId.length() > 0 ? itemId : headshotUrl;
        ((TextView) itemView.findViewById(R.id.grid_item_name)).setText(item.optString("name"));
        ImageView head = (ImageView) itemView.findViewById(R.id.grid_item_head);
        if (headshotUrl.length() > 0) {
            ImageLoaderHelper.displayImage(headshotUrl, head);
        }
        final View highlight = itemView.findViewById(R.id.grid_item_highlight);
        highlight.setVisibility(items[index].equals(keyword) ? View.VISIBLE : View.GONE);
        highlights[index] = highlight;
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onItemClick(v, highlight, id);
                }
            }
        });
    }

    private static JSONObject parse(String item) {
        try {
            return new JSONObject(item);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    /** Highlights the item equal to keyword; null clears every highlight. */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
        if (highlights == null) {
            return;
        }
        for (int i = 0; i < highlights.length; i++) {
            if (highlights[i] != null) {
                highlights[i].setVisibility(items[i].equals(keyword) ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
    public void onDestroyView() {
        EventBus.getInstance().notifyFragmentDetached(this, mode, groupIndex);
        highlights = null;
        super.onDestroyView();
    }
}
