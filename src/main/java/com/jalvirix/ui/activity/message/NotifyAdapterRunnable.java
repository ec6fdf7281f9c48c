/*
 * Redraws the activity's current adapter when run; the adapter must already have been created.
 */
package com.jalvirix.ui.activity.message;

class NotifyAdapterRunnable implements Runnable {

    final MessageBaseActivity activity;

    NotifyAdapterRunnable(MessageBaseActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.adapter.notifyDataSetChanged();
    }
}
