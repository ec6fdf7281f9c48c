/*
 * First step of binding a phone number after a third-party login. One click handler serves the
 * send-code, confirm and cancel buttons. Both network buttons share the phone-format and network
 * checks. Send-code posts the phone encrypted and URL-encoded, while confirm posts it in plain
 * form with the code. A confirmed phone and code are kept in static fields for
 * BindingAccountRegisteredActivity, and that screen's OK result also finishes this one.
 */
package com.jalvirix.ui.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvirix.R;
import com.jalvirix.common.crypto.PasswordEncryptor;
import com.jalvirix.common.helper.NetworkUtils;
import com.jalvirix.common.utils.CommonUtils;
import com.jalvirix.common.utils.VerifyCodeTimer;
import com.jalvirix.net.RequestBuilder;
import com.jalvirix.net.RequestBuilder.RequestType;
import com.jalvirix.net.UserService;
import com.jalvirix.ui.base.BaseActivity;
import com.jalvirix.ui.view.ToastUtils;

import java.net.URLEncoder;

import okhttp3.Call;

/**
 * 第三方登录后绑定手机号：输入手机号和验证码。校验后转到 BindingAccountRegisteredActivity，
 * "flag" 为 "true" 表示该手机号已注册（输入其密码），"false" 表示新账号（设置密码）。
 */
public class BindingAccountActivity extends BaseActivity implements View.OnClickListener {

    /** 手机号、验证码，供下一步使用 */
    static String phoneNumber, verificationCode;

    private EditText phoneInput, codeInput;

    /**
     * Package-private so that other classes in this package can reach it.
     */
    TextView sendCodeView;

    VerifyCodeTimer countDownTimer;

    private UserService userService = new RequestBuilder<UserService>().build(RequestType.USER);

    /**
     * Separate handles for the two requests, so a new send-code tap cancels only an earlier
     * send-code call, and the same holds for the check.
     */
    private Call codeRequest, checkRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_activity_binding);
        phoneInput = (EditText) findViewById(R.id.txt_phonenum);
        codeInput = (EditText) findViewById(R.id.txt_verificationCode);
        sendCodeView = (TextView) findViewById(R.id.btn_verification);
        sendCodeView.setOnClickListener(this);
        findViewById(R.id.btn_confirm).setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
    }

    /**
     * Static entry for the check reply: opening the next screen is posted to handler2, and the
     * "registered" value is passed on unchanged.
     */
    static void onBindingChecked(BindingAccountActivity activity, String registered) {
        activity.handler2.post(new BindingAccountGoToRegistered(activity, registered));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Cancel returns before the phone check, so it works even with an empty field.
        if (id == R.id.tv_cancel) {
            finish();
            return;
        }
        String phone = phoneInput.getText().toString().trim();
        // The number must be 1, then a digit from 3 to 9, then nine more digits, 11 in all:
        // "13812345678" passes and "12812345678" fails.
        if (!CommonUtils.matchesRegex(phone, "^1[3-9]\\d{9}$")) {
            ToastUtils.show(this, "手机号错误，请重新输入", Toast.LENGTH_SHORT);
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.show(this, R.string.toast_check_network, Toast.LENGTH_SHORT);
            return;
        }
        if (id == R.id.btn_verification) {
            try {
                // The phone is encrypted, then URL-encoded as UTF-8. Any exception in this block
                // is only printed, and no code request is made.
                String encrypted = URLEncoder.encode(PasswordEncryptor.encrypt(phone), "utf-8");
                cancel(codeRequest);
                codeRequest = userService.sendBindCode(encrypted, new BindingAccountCallback(this));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (id == R.id.btn_confirm) {
            String code = codeInput.getText().toString().trim();
            // Only 4 to 16 digits are accepted.
            if (!CommonUtils.matchesRegex(code, "^\\d{4,16}$")) {
                ToastUtils.show(this, "请输入正确验证码", Toast.LENGTH_SHORT);
                return;
            }
            // Stored before the check is sent, so the values are in place whatever the reply is; a
            // later confirm overwrites them.
            phoneNumber = phone;
            verificationCode = code;
            cancel(checkRequest);
            checkRequest = userService.checkBindPhone(phone, code, new BindingAccountCheckCallback(this));
        }
    }

    private static void cancel(Call call) {
        if (call != null && !call.isCanceled()) {
            call.cancel();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK from a started screen finishes this one and passes RESULT_OK on to its
        // opener; the request code is not checked.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // The timer field is null-checked because it may never have been set.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        cancel(codeRequest);
        cancel(checkRequest);
        super.onDestroy();
    }
}
