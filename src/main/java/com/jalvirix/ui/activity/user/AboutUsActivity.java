/*
 * Shows a back button and fills about_version using the a2_about_version format and the version
 * name from CommonUtils.getAppVersionName.
 */
package com.jalvirix.ui.activity.user;

import android.os.Bundle;
import android.widget.TextView;

import com.jalvirix.R;
import com.jalvirix.common.utils.CommonUtils;
import com.jalvirix.ui.base.BaseActivity;

/**
 * 关于我们：应用名与版本号。
 */
public class AboutUsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_activity_about);
        CommonUtils.bindBackButton(this);
        ((TextView) findViewById(R.id.about_version)).setText(getString(R.string.a2_about_version, CommonUtils.getAppVersionName(this)));
    }
}
