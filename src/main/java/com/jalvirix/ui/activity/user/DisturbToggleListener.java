package com.jalvirix.ui.activity.user;

import android.widget.CompoundButton;

/**
 * Keeps MyInfoMessageActivity's disturbFlag and its stored setting in step with the switch.
 */
class DisturbToggleListener implements CompoundButton.OnCheckedChangeListener {
    final MyInfoMessageActivity activity;

    DisturbToggleListener(MyInfoMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.disturbFlag = isChecked;
        activity.saveDisturbSetting(isChecked);
    }
}
