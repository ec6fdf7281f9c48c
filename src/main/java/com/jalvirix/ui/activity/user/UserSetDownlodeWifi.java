/*
 * Shows a switch bound to the "auto_download_pdf" flag in the default SharedPreferences. The
 * switch is preset from the stored value, and changes go through WifiDownloadCheckListener and
 * saveWifiSetting.
 */
package com.jalvirix.ui.activity.user;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.jalvirix.R;
import com.jalvirix.common.utils.CommonUtils;
import com.jalvirix.ui.base.BaseActivity;

/**
 * 仅在 WiFi 下自动下载报告 PDF（设置 "auto_download_pdf"，默认开启，BaseActivity.canDownloadPdf 读取）。
 */
public class UserSetDownlodeWifi extends BaseActivity {

    boolean wifiOnly;
    TextView statusView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_activity_wifi);
        CommonUtils.bindBackButton(this);
        statusView = (TextView) findViewById(R.id.wifi_status);
        statusView.setText(R.string.downloadset);
        // Read and applied before the listener is attached, so the setChecked call below does not
        // trigger a save of the value just loaded.
        wifiOnly = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("auto_download_pdf", true);
        CompoundButton wifiSwitch = (CompoundButton) findViewById(R.id.wifi_switch);
        wifiSwitch.setChecked(wifiOnly);
        wifiSwitch.setOnCheckedChangeListener(new WifiDownloadCheckListener(this));
    }

    static void saveWifiSetting(UserSetDownlodeWifi activity, boolean wifiOnly) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a read right after sees the new value.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("auto_download_pdf", wifiOnly).apply();
    }
}
