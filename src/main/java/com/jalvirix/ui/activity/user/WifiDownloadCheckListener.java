/*
 * Applies the Wi-Fi-only download switch: it updates the activity's wifiOnly flag, pushes the
 * value to EventBus and persists it through saveWifiSetting.
 */
package com.jalvirix.ui.activity.user;

import android.util.Log;
import android.widget.CompoundButton;

import com.jalvirix.R;
import com.jalvirix.common.core.EventBus;

class WifiDownloadCheckListener implements CompoundButton.OnCheckedChangeListener {

  final UserSetDownlodeWifi wifiActivity;

  WifiDownloadCheckListener(UserSetDownlodeWifi wifiActivity) {
    this.wifiActivity = wifiActivity;
  }

  @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    if (isChecked) {
      wifiActivity.wifiOnly = true;
      // Both branches set the same status text, so only wifiOnly differs between them.
      wifiActivity.statusView.setText(R.string.downloadset);
      Log.v(">>>>>", "2222");
    } else {
      wifiActivity.wifiOnly = false;
      wifiActivity.statusView.setText(R.string.downloadset);
    }
    // The flag is published to EventBus first and then saved, so running code sees the new value
    // before it is persisted.
    EventBus.getInstance().setWifiDownload(wifiActivity.wifiOnly);
    UserSetDownlodeWifi.saveWifiSetting(wifiActivity, wifiActivity.wifiOnly);
  }
}
