package com.jalvirix.ui.activity.user;

/**
 * Re-reads the stored cards into the card manager's list, in place, and redraws it.
 */
class CardLoadSuccessTask implements Runnable {
    final CardManagerActivity activity;

    CardLoadSuccessTask(CardManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.medicalCards.clear();
        activity.medicalCards.addAll(activity.loadMedicalCards());
        activity.cardAdapter.notifyDataSetChanged();
    }
}
