/*
 * Main-thread handler for AutoPick2MedicalCardActivity. On message 3, sent by the load task, it
 * moves the loaded suggestions and their pinyin keyword sets into the adapter.
 */
package com.jalvirix.ui.activity.records;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

class AutoPick2MedicalCardHandler extends Handler {

    final AutoPick2MedicalCardActivity activity;

    AutoPick2MedicalCardHandler(AutoPick2MedicalCardActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 3:
                // Keyword sets are installed before replaceAll so that both reflect the same
                // suggestions. replaceAll gets a new ArrayList, not the activity's own suggestions
                // list.
                activity.adapter.setKeywordSets(activity.selectionSets);
                activity.adapter.replaceAll(new ArrayList<>(activity.suggestions));
                break;
            default:
                break;
        }
    }
}
