/*
 * Handles a tap on a hot-info row. It shows the row's position as a long toast, then opens
 * InfoMessageDetailActivity from the adapter's activity with no extras.
 */
package com.jalvirix.ui.adapter;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.jalvirix.ui.activity.user.InfoMessageDetailActivity;
import com.jalvirix.ui.view.ToastUtils;

class HotInfoClickListener implements View.OnClickListener {

    final HotInfoAdapter adapter;
    final int position;

    HotInfoClickListener(HotInfoAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        ToastUtils.show(adapter.activity, "" + position, Toast.LENGTH_LONG);
        Intent intent = new Intent(adapter.activity, InfoMessageDetailActivity.class);
        // With SINGLE_TOP, a detail screen already at the top of the task is reused instead of
        // being stacked again.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        adapter.activity.startActivity(intent);
    }
}
