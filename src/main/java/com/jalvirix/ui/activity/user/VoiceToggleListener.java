package com.jalvirix.ui.activity.user;

import android.widget.CompoundButton;

/**
 * Keeps MyInfoMessageActivity's voiceFlag and its stored setting in step with the switch.
 */
class VoiceToggleListener implements CompoundButton.OnCheckedChangeListener {
    final MyInfoMessageActivity activity;

    VoiceToggleListener(MyInfoMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.voiceFlag = isChecked;
        activity.saveVoiceSetting(isChecked);
    }
}
