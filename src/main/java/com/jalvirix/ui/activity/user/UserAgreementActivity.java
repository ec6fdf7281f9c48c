/*
 * Shows the agreement page from its layout with the back button bound; nothing is read from the
 * intent or fetched from the network.
 */
package com.jalvirix.ui.activity.user;

import android.os.Bundle;

import com.jalvirix.R;
import com.jalvirix.common.utils.CommonUtils;
import com.jalvirix.ui.base.BaseActivity;

/**
 * 用户协议（注册页打开），正文为本地字符串。
 */
public class UserAgreementActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_activity_agreement);
        CommonUtils.bindBackButton(this);
    }
}
