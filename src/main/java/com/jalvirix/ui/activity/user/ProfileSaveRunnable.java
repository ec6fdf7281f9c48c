/*
 * Reads the static FriendInfoActivity.currentFamily, so that field must already hold the updated
 * member when this runs. It copies the insurance number into currentInsuranceNumber and the card
 * row, swaps the add button for the row, refreshes the completion text and tells family listeners.
 */
package com.jalvirix.ui.activity.user;

import android.view.View;

import com.jalvirix.common.core.EventBus;

/**
 * After an insurance card was added: the card row shows its number instead of the add button.
 */
class ProfileSaveRunnable implements Runnable {
    final ProfileSaveCallback callback;

    ProfileSaveRunnable(ProfileSaveCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        FriendInfoActivity activity = callback.activity;
        FriendInfoActivity.currentInsuranceNumber = FriendInfoActivity.currentFamily.insuranceId;
        activity.insuranceCardNumView.setText(FriendInfoActivity.currentFamily.insuranceId);
        activity.insuranceCardLayout.setVisibility(View.VISIBLE);
        activity.addInsuranceButton.setVisibility(View.GONE);
        activity.completeInfoButton.setText(FriendInfoActivity.currentFamily.infoCompletion);
        EventBus.getInstance().notifyFamilyChanged(true, FriendInfoActivity.currentFamily);
    }
}
