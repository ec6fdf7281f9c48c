/*
 * Runnable that switches AutoPick2MedicalCardActivity between its suggestion list and its header
 * layout, based on whether the adapter's filter found any match for the typed keyword.
 */
package com.jalvirix.ui.activity.records;

import android.text.TextUtils;
import android.view.View;

class AutoPick2MedicalCardEmptyTask implements Runnable {

    final AutoPick2MedicalCardActivity activity;
    final CharSequence keyword;

    AutoPick2MedicalCardEmptyTask(AutoPick2MedicalCardActivity activity, CharSequence keyword) {
        this.activity = activity;
        this.keyword = keyword;
    }

    @Override
    public void run() {
        //如果下拉列表为空，显示备选项
        if (this.activity.adapter.getFilteredCount() == 0 && !TextUtils.isEmpty(keyword)) {
            // The header shows only when a non-empty keyword matched nothing. An empty or null
            // keyword keeps the list visible even with zero filtered items.
            this.activity.listView.setVisibility(View.GONE);
            this.activity.headerLayout.setVisibility(View.VISIBLE);
        } else {
            this.activity.listView.setVisibility(View.VISIBLE);
            this.activity.headerLayout.setVisibility(View.GONE);
        }
    }
}
