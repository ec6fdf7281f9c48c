package com.jalvirix.ui.activity.user;

import android.widget.CompoundButton;

/**
 * Keeps MyInfoMessageActivity's shockFlag and its stored setting in step with the switch.
 */
class ShockToggleListener implements CompoundButton.OnCheckedChangeListener {
    final MyInfoMessageActivity activity;

    ShockToggleListener(MyInfoMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.shockFlag = isChecked;
        activity.saveShockSetting(isChecked);
    }
}
