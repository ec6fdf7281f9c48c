/*
 * Updates the screen after a confirmed delete, running on the adapter's handler. It removes the
 * card at the stored position, resizes the list view to the new card count and refreshes the
 * adapter. It then shows the updated user's infoCompletion on the completion button and broadcasts
 * the family change with that user.
 */
package com.jalvirix.ui.adapter;

import android.app.Activity;
import android.widget.Button;
import android.widget.ListView;

import com.jalvirix.R;
import com.jalvirix.common.core.EventBus;

class DeleteSuccessRunnable implements Runnable {
    final DeleteCardCallback callback;

    DeleteSuccessRunnable(DeleteCardCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // The position captured at click time is used as an index, so the list must not have
        // changed since the click.
        callback.confirmListener.parentListener.adapter.cards.remove(callback.confirmListener.parentListener.position);
        Activity activity = callback.confirmListener.parentListener.adapter.activity;
        ListView listview = (ListView) activity
                .findViewById(R.id.list_medicalCards);
        callback.confirmListener.parentListener.adapter.adjustListViewHeight(listview, callback.confirmListener.parentListener.adapter, callback.confirmListener.parentListener.adapter.cards.size());
        callback.confirmListener.parentListener.adapter.notifyDataSetChanged();

        ((Button) activity.findViewById(R.id.btn_infoCompletion)).setText(callback.confirmListener.parentListener.adapter.user.infoCompletion);
        EventBus.getInstance().notifyFamilyChanged(true, callback.confirmListener.parentListener.adapter.user);
    }
}
