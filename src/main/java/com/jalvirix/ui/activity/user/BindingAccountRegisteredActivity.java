/*
 * Second step of phone binding: it asks for one password and sends the bind request. The "flag"
 * extra changes only the tip text, so the same field and request serve both the registered and the
 * new-account case. The phone and code come from BindingAccountActivity's static fields, and the
 * social id comes from SocialLoginManager.openId, so the earlier steps must have run in this
 * process. The callback also gets the phone number, which identifies the saved user's account.
 */
package com.jalvirix.ui.activity.user;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvirix.R;
import com.jalvirix.common.crypto.PasswordEncryptor;
import com.jalvirix.common.helper.NetworkUtils;
import com.jalvirix.common.utils.CommonUtils;
import com.jalvirix.common.utils.SocialLoginManager;
import com.jalvirix.net.RequestBuilder;
import com.jalvirix.net.RequestBuilder.RequestType;
import com.jalvirix.net.UserService;
import com.jalvirix.ui.base.BaseActivity;
import com.jalvirix.ui.view.ToastUtils;

import okhttp3.Call;

/**
 * 绑定手机号第二步："flag" 为 "true"（手机号已注册）时输入该账号的密码，否则为新账号设置密码。
 * 成功后 BindingAccountRegisteredCallback 保存用户，BindingAccountRegisteredTask 进入主界面。
 */
public class BindingAccountRegisteredActivity extends BaseActivity implements View.OnClickListener {

    private EditText passwordInput;

    private UserService userService = new RequestBuilder<UserService>().build(RequestType.USER);

    private Call request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_activity_binding_registered);
        // Any value other than exactly "true", including a missing extra, shows the new-account
        // tip.
        boolean registered = "true".equals(getIntent().getStringExtra("flag"));
        ((TextView) findViewById(R.id.binding_tip)).setText(registered
                ? R.string.a2_binding_registered_tip : R.string.a2_binding_new_tip);
        passwordInput = (EditText) findViewById(R.id.binding_password);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.btn_confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_cancel) {
            finish();
        } else if (v.getId() == R.id.btn_confirm) {
            String password = passwordInput.getText().toString();
            // Same 6 to 16 character rule as the password reset, and no second entry is asked for
            // here.
            if (!CommonUtils.matchesRegex(password, "^[A-Za-z0-9 _-]{6,16}$")) {
                ToastUtils.show(this, "请输入6-16位密码", Toast.LENGTH_SHORT);
                return;
            }
            if (!NetworkUtils.isNetworkAvailable(this)) {
                ToastUtils.show(this, R.string.toast_check_network, Toast.LENGTH_SHORT);
                return;
            }
            // Drops an earlier bind call that is still in flight before another starts.
            if (request != null && !request.isCanceled()) {
                request.cancel();
            }
            // A null openId is sent as an empty string.
            String openId = SocialLoginManager.openId == null ? "" : SocialLoginManager.openId.toString();
            request = userService.bindAccount(BindingAccountActivity.phoneNumber, BindingAccountActivity.verificationCode,
                    PasswordEncryptor.encrypt(password), openId,
                    new BindingAccountRegisteredCallback(this, BindingAccountActivity.phoneNumber));
        }
    }

    @Override
    protected void onDestroy() {
        if (request != null && !request.isCanceled()) {
            request.cancel();
        }
        super.onDestroy();
    }
}
