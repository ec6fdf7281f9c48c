package com.jalvirix.ui.activity.user;

import android.view.View;
import android.widget.CompoundButton;

/**
 * Keeps MyInfoMessageActivity's newMessageFlag and its stored setting in step with the switch;
 * the voice and vibration rows show only while new-message alerts are on.
 */
class NewMessageToggleListener implements CompoundButton.OnCheckedChangeListener {
    final MyInfoMessageActivity activity;

    NewMessageToggleListener(MyInfoMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.newMessageFlag = isChecked;
        activity.saveNewMessageSetting(isChecked);
        activity.voiceLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        activity.shockLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
    }
}
