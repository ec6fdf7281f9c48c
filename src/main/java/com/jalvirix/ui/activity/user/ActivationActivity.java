/*
 * Shows the intent's name and masked ID number with one confirm button, which only closes the
 * screen.
 */
package com.jalvirix.ui.activity.user;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalvirix.R;
import com.jalvirix.ui.base.BaseActivity;

/**
 * 实名认证成功：显示 RealName2Activity 传来的姓名（"realname"）和身份证号（"cid"，中间隐去）。
 */
public class ActivationActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_activity_activation);
        ((TextView) findViewById(R.id.activation_name)).setText(getIntent().getStringExtra("realname"));
        ((TextView) findViewById(R.id.activation_cid)).setText(mask(getIntent().getStringExtra("cid")));
        findViewById(R.id.btn_confirm).setOnClickListener(this);
    }

    /** 110101199003071234 -> 1101**********1234 */
    static String mask(String cid) {
        // Null or fewer than 8 characters comes back unchanged, since four shown at each end would
        // leave nothing to hide; exactly 8 characters gets no stars, and 9 gets one.
        if (cid == null || cid.length() < 8) {
            return cid;
        }
        StringBuilder sb = new StringBuilder(cid.substring(0, 4));
        for (int i = 4; i < cid.length() - 4; i++) {
            sb.append('*');
        }
        return sb.append(cid.substring(cid.length() - 4)).toString();
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
