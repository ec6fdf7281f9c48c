/*
 * Runnable for AutoPickActivity that shows the header layout instead of the list when a typed
 * keyword filtered out every suggestion.
 */
package com.jalvirix.ui.activity.records;

import android.text.TextUtils;
import android.view.View;

class AutoPickEmptyTask implements Runnable {

    final AutoPickActivity activity;
    final CharSequence keyword;

    AutoPickEmptyTask(AutoPickActivity activity, CharSequence keyword) {
        this.activity = activity;
        this.keyword = keyword;
    }

    @Override
    public void run() {
        //如果下拉列表为空，显示备选项
        if (this.activity.adapter.getFilteredCount() == 0 && !TextUtils.isEmpty(this.keyword)) {
            // Both conditions are needed: zero matches with an empty keyword still shows the list,
            // not the header.
            this.activity.listView.setVisibility(View.GONE);
            this.activity.headerLayout.setVisibility(View.VISIBLE);
        } else {
            this.activity.listView.setVisibility(View.VISIBLE);
            this.activity.headerLayout.setVisibility(View.GONE);
        }
    }
}
