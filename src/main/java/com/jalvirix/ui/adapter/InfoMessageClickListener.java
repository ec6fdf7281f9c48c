/*
 * Opens InfoMessageDetailActivity for the tapped message, passing its id, the page path from
 * bsFileName and its agree and share counts as extras under infoid, h5path, agreecount and
 * sharecount.
 */
package com.jalvirix.ui.adapter;

import android.content.Intent;
import android.view.View;

import com.jalvirix.entities.InfoMessage;
import com.jalvirix.ui.activity.user.InfoMessageDetailActivity;

class InfoMessageClickListener implements View.OnClickListener {
    final InfoMessageAdapter adapter;
    final InfoMessage message;

    InfoMessageClickListener(InfoMessageAdapter adapter, InfoMessage message) {
        this.adapter = adapter;
        this.message = message;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(adapter.context, InfoMessageDetailActivity.class);
        intent.putExtra("infoid", message.zid);
        intent.putExtra("h5path",message.bsFileName);
        intent.putExtra("agreecount",message.bsCountOfAgree);
        intent.putExtra("sharecount",message.bsCountOfShare);
        // SINGLE_TOP reuses the detail screen if it is already on top rather than opening a second
        // copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        adapter.context.startActivity(intent);
    }
}
