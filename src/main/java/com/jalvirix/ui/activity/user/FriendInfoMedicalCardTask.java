/*
 * Runs on handler2 after a card is added. It replaces medicalCards with the server's card list,
 * rebinds and notifies the card adapter, and sets completeInfoButton's text to currentFamily's
 * name. It then resizes the list for the new count and notifies EventBus listeners with true and
 * the updated member.
 */
package com.jalvirix.ui.activity.user;

import com.jalvirix.common.core.EventBus;

import java.util.List;

class FriendInfoMedicalCardTask implements Runnable {

    final FriendInfoAddMedicalCardCallback callback;

    /**
     * A raw List holding the MedicalCard objects parsed from the reply.
     */
    final List list;

    FriendInfoMedicalCardTask(FriendInfoAddMedicalCardCallback callback, List list) {
        this.callback = callback;
        this.list = list;
    }

    @Override
    public void run() {
        callback.activity.medicalCards.clear();
        callback.activity.medicalCards.addAll(list);
        callback.activity.medicalCardList.setAdapter(callback.activity.medicalCardAdapter);
        callback.activity.medicalCardAdapter.notifyDataSetChanged();
        callback.activity.completeInfoButton.setText(FriendInfoActivity.currentFamily.name);
        callback.activity.resizeListView(callback.activity.medicalCardList, callback.activity.medicalCardAdapter,
                callback.activity.medicalCards.size());

        EventBus.getInstance().notifyFamilyChanged(true, FriendInfoActivity.currentFamily);
    }
}
