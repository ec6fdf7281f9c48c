/*
 * Handler for AutoPickActivity. On message 3 from AutoPickLoadTask it gives the adapter the pinyin
 * keyword sets and a fresh copy of the suggestions.
 */
package com.jalvirix.ui.activity.records;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

class AutoPickHandler extends Handler {

    final AutoPickActivity activity;

    AutoPickHandler(AutoPickActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 3:
                this.activity.adapter.setKeywordSets(this.activity.selectionSets);
                this.activity.adapter.replaceAll(new ArrayList<>(this.activity.suggestions));
                break;
            // Any other message code is ignored.
            default:
                break;
        }
    }
}
