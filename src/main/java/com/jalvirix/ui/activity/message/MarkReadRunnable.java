/*
 * Marks as read the adapter row whose numeric zid matches; it reads activity.adapter at run time,
 * so the adapter must exist by then.
 */
package com.jalvirix.ui.activity.message;

class MarkReadRunnable implements Runnable {

    final MessageBaseActivity activity;
    final int position;

    MarkReadRunnable(MessageBaseActivity messageBaseActivity, int position) {
        activity = messageBaseActivity;
        this.position = position;
    }

    @Override
    public void run() {
        activity.adapter.markRead(position);
    }
}
