/*
 * Greys the text of the row bound last, refreshes the list so getView redraws every row from its
 * message state, and sets the activity result that tells the caller a message was read.
 */
package com.jalvirix.ui.adapter;

import android.graphics.Color;

class MessageReadRunnable implements Runnable {
    final MessageClickListener clickListener;

    MessageReadRunnable(MessageClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void run() {
        clickListener.adapter.holder.contentView.setTextColor(Color
                .parseColor("#d2d2d2"));
        clickListener.adapter.notifyDataSetChanged();

        clickListener.adapter.finishWithResult();
    }
}
