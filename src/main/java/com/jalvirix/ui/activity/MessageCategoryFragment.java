/*
 * Keeps the per-category unread badges and the tab badge in step with the stored messages.
 * onResume and every EventBus data-change notice lead to refreshCounts, which recounts from
 * InfoMessageDao, hands the counts to the adapter and sends the total out. The fragment registers
 * with EventBus in onCreate and unregisters in onDestroy, so notices can arrive while no view
 * exists; refreshCounts returns early without an adapter or activity. Row position, CATEGORY_CODES
 * and CATEGORY_LABELS share one index.
 */
package com.jalvirix.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvirix.R;
import com.jalvirix.common.core.EventBus;
import com.jalvirix.dao.InfoMessageDao;
import com.jalvirix.entities.InfoMessage;
import com.jalvirix.listener.RefreshCallback;
import com.jalvirix.ui.activity.message.MessageBaseActivity;
import com.jalvirix.ui.base.BaseFragment;

import java.util.List;

/**
 * 消息 tab: the message categories, each with the number of its unread messages among those
 * cached by MessageBaseActivity (InfoMessageDao). A REMIND message is read when its state is 1,
 * any other when its bsIsRead is 1. Tapping a category opens MessageBaseActivity for it. The
 * total sets the message tab's badge through EventBus (countLabel 2, hidden when nothing is unread).
 */
public class MessageCategoryFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        RefreshCallback {

    /**
     * The category codes MessageBaseActivity and its adapter know, with their labels.
     */
    static final String[] CATEGORY_CODES = {"REMIND", "NEWS", "ACTIVITY", "BROADCAST"};
    /**
     * Must keep the length and order of CATEGORY_CODES; getView and onItemClick index both arrays
     * with the same row position.
     */
    static final int[] CATEGORY_LABELS = {R.string.a1_category_remind, R.string.a1_category_news,
            R.string.a1_category_activity, R.string.a1_category_broadcast};

    /**
     * Null until onCreateView; refreshCounts does nothing while it is null.
     */
    private CategoryAdapter adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered as a RefreshCallback, the same type onDestroy uses to unregister.
        EventBus.getInstance().register((RefreshCallback) this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_message_category, container, false);
        ListView listView = (ListView) root.findViewById(R.id.list_message_category);
        // Starts with all-zero counts, so badges stay hidden until the first refreshCounts in
        // onResume.
        adapter = new CategoryAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back from a category, its messages may have been read.
        refreshCounts();
    }

    @Override
    public void onDestroy() {
        EventBus.getInstance().unregister((RefreshCallback) this);
        super.onDestroy();
    }

    @Override
    public void onDataChanged() {
        // The recount and adapter update run on handler's thread rather than on the thread that
        // sent the notice.
        handler.post(new Runnable() {
            @Override
            public void run() {
                refreshCounts();
            }
        });
    }

    void refreshCounts() {
        if (adapter == null || getActivity() == null) {
            return;
        }
        // Each refresh recounts every stored message from scratch instead of adjusting the
        // previous counts.
        int[] unread = countUnread(InfoMessageDao.findAll(getActivity()));
        adapter.setUnread(unread);
        int total = 0;
        for (int count : unread) {
            total += count;
        }
        // Sent on every refresh, even when the total has not changed.
        EventBus.getInstance().notifyCategoryRefresh(total == 0, 2, null);
    }

    /**
     * The unread messages per entry of CATEGORY_CODES.
     */
    static int[] countUnread(List<InfoMessage> messages) {
        int[] unread = new int[CATEGORY_CODES.length];
        // A null list gives all zeros, so every badge hides.
        if (messages == null) {
            return unread;
        }
        for (InfoMessage message : messages) {
            // A message whose category is null or not among CATEGORY_CODES is counted nowhere.
            for (int i = 0; i < CATEGORY_CODES.length; i++) {
                if (CATEGORY_CODES[i].equals(message.category)) {
                    // A REMIND message with state 0 and bsIsRead 1 counts as unread, while a NEWS
                    // message with the same two fields counts as read.
                    boolean read = "REMIND".equals(message.category) ? message.state == 1 : message.bsIsRead == 1;
                    if (!read) {
                        unread[i]++;
                    }
                }
            }
        }
        return unread;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), MessageBaseActivity.class);
        // If MessageBaseActivity is already on top of the task, that instance gets this intent
        // through onNewIntent instead of a new one being created.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // categoryId is the row position as a long: 0 for REMIND through 3 for BROADCAST; the
        // label goes under the key "lable".
        intent.putExtra("categoryId", (long) position);
        intent.putExtra("categoryCode", CATEGORY_CODES[position]);
        intent.putExtra("lable", getString(CATEGORY_LABELS[position]));
        startActivity(intent);
    }

    static class CategoryAdapter extends BaseAdapter {
        private final LayoutInflater inflater;
        private final Context context;
        /**
         * All zeros at first, so getView can index it before setUnread is ever called.
         */
        private int[] unread = new int[CATEGORY_CODES.length];

        CategoryAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        void setUnread(int[] unread) {
            // The array is kept as given; it must cover every row, which arrays from countUnread
            // do.
            this.unread = unread;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return CATEGORY_CODES.length;
        }

        @Override
        public Object getItem(int position) {
            return CATEGORY_CODES[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_message_category, parent, false);
            }
            TextView name = (TextView) convertView.findViewById(R.id.tv_category_name);
            TextView badge = (TextView) convertView.findViewById(R.id.tv_category_unread);
            name.setText(context.getString(CATEGORY_LABELS[position]));
            int count = unread[position];
            badge.setText(String.valueOf(count));
            // The text is set even for 0, so a reused row never shows another category's number
            // when it appears again.
            badge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
            return convertView;
        }
    }
}
