/*
 * Builds or refreshes the message list on the activity's ListView. The first run creates the
 * adapter, with mode 0 for ACTIVITY, BROADCAST and NEWS and mode 1 otherwise, and scrolls to the
 * end. Later runs swap in the new rows. Each run ends the pull-to-refresh state.
 */
package com.jalvirix.ui.activity.message;

import android.widget.ListView;

import java.util.List;

class LoadMessagesRunnable implements Runnable {

    final MessageBaseActivity activity;
    final List messages;

    LoadMessagesRunnable(MessageBaseActivity messageBaseActivity, List infoMessages) {
        super();
        this.activity = messageBaseActivity;
        messages = infoMessages;
    }

    @Override
    public void run() {
        ListView listView = activity.listView.getRefreshableView();
        if(activity.adapter == null){
            int mode = 1;
            if(activity.category.equals("ACTIVITY") ||
                    activity.category.equals("BROADCAST") || activity.category.equals("NEWS")){
                mode = 0;
            }
            activity.adapter = new MessageBaseActivity.MessageAdapter(activity, messages, mode);
            listView.setAdapter(activity.adapter);
            listView.setSelection(activity.adapter.getCount());
        }else{
            // The selection is the number of rows gained; e.g. 16 new rows over 8 shown selects
            // index 8.
            int position = messages.size() - activity.adapter.getCount();
            activity.adapter.replaceMessages(messages);
            listView.setSelection(position);
        }
        activity.finishRefresh();
    }
}
