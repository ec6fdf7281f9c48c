/*
 * Third step of password recovery: it checks the new password on the device and sends the reset
 * request. The phone number and code are static fields of BackPassStep1Activity, so step 1 must
 * have set them in the same process. The confirm click checks the format, then that both entries
 * match, then the network, before anything is sent. Any earlier call is cancelled before a new one
 * starts, and the reply leads back through redirectToLogin.
 */
package com.jalvirix.ui.activity.user;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.jalvirix.R;
import com.jalvirix.common.crypto.PasswordEncryptor;
import com.jalvirix.common.helper.NetworkUtils;
import com.jalvirix.common.utils.CommonUtils;
import com.jalvirix.net.RequestBuilder;
import com.jalvirix.net.RequestBuilder.RequestType;
import com.jalvirix.net.UserService;
import com.jalvirix.ui.base.BaseActivity;
import com.jalvirix.ui.view.ToastUtils;

import okhttp3.Call;

/**
 * 找回登录密码：第三步：设置新密码。手机号和验证码是第一步保存的静态值；
 * 成功后 BackPassStep3Callback 转到登录界面。
 */
public class BackPassStep3Activity extends BaseActivity implements View.OnClickListener {

    private EditText passwordInput, confirmInput;

    /**
     * One service per screen instance, reused for every reset attempt.
     */
    private UserService userService = new RequestBuilder<UserService>().build(RequestType.USER);

    /**
     * The last reset call, kept so that a repeat tap or leaving the screen can cancel it.
     */
    private Call request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_activity_backpass3);
        passwordInput = (EditText) findViewById(R.id.backpass_password);
        confirmInput = (EditText) findViewById(R.id.backpass_password2);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.btn_confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_cancel) {
            finish();
        } else if (v.getId() == R.id.btn_confirm) {
            String password = passwordInput.getText().toString();
            // The password must be 6 to 16 characters from letters, digits, space, underscore and
            // hyphen: "abc12" (5 characters) fails and "abc_123" passes. The text is not trimmed,
            // so leading or trailing spaces count.
            if (!CommonUtils.matchesRegex(password, "^[A-Za-z0-9 _-]{6,16}$")) {
                ToastUtils.show(this, "请输入6-16位密码", Toast.LENGTH_SHORT);
                return;
            }
            // Compared exactly, without trimming either entry.
            if (!password.equals(confirmInput.getText().toString())) {
                ToastUtils.show(this, "两次输入的密码不一致", Toast.LENGTH_SHORT);
                return;
            }
            if (!NetworkUtils.isNetworkAvailable(this)) {
                ToastUtils.show(this, R.string.toast_check_network, Toast.LENGTH_SHORT);
                return;
            }
            // Drops a still-running earlier reset, so a second tap does not leave two resets
            // running.
            cancelRequest();
            request = userService.resetPassword(BackPassStep1Activity.phoneNumber, BackPassStep1Activity.verificationCode,
                    PasswordEncryptor.encrypt(password), new BackPassStep3Callback(this));
        }
    }

    /** Called by BackPassStep3Callback on the response thread: the redirect runs on handler2. */
    @Override
    public void redirectToLogin() {
        handler2.post(new Runnable() {
            @Override
            public void run() {
                ToastUtils.show(BackPassStep3Activity.this, "密码已重置，请重新登录", Toast.LENGTH_SHORT);
                // A qualified super call: a plain redirectToLogin() here would reach this override
                // again and post forever.
                BackPassStep3Activity.super.redirectToLogin();
            }
        });
    }

    private void cancelRequest() {
        if (request != null && !request.isCanceled()) {
            request.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels before super.onDestroy, so a reply still pending is abandoned when the screen
        // goes away.
        cancelRequest();
        super.onDestroy();
    }
}
