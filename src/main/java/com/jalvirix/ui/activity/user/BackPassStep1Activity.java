/*
 * First step of password recovery: the user enters a phone number, asks for an SMS code, then
 * submits phone and code for checking. The number is prefilled from the private preferences file
 * "forgetpass_phone" and saved there each time a code is requested. Calls are kept in
 * pendingRequests under a send key and a check key, so a repeated tap cancels only the earlier
 * call of the same kind. onDestroy cancels all pending calls and the countdown timer. The entered
 * phone and code go into static fields that BackPassStep2Activity reads for its identity request.
 */
package com.jalvirix.ui.activity.user;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvirix.R;
import com.jalvirix.common.config.AppConstants;
import com.jalvirix.common.helper.NetworkUtils;
import com.jalvirix.common.utils.CommonUtils;
import com.jalvirix.common.crypto.PasswordEncryptor;
import com.jalvirix.common.utils.VerifyCodeTimer;
import com.jalvirix.net.RequestBuilder;
import com.jalvirix.net.RequestBuilder.RequestType;
import com.jalvirix.net.UserService;
import com.jalvirix.ui.base.BaseActivity;
import com.jalvirix.ui.view.ToastUtils;

import okhttp3.Call;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * “注册/登录”页面：找回登录密码：第一步：身份验证,输入手机号和手机验证码，下一步
 * <p>
 * 默认手机号从SharedPreferences读取
 */
public class BackPassStep1Activity extends BaseActivity implements View.OnClickListener {

    private static final String TAG9 = "BackPassStep1Activity";

    /**
     * 同一页面，根据按钮不同的两种请求
     */
    private static final String SEND_CODE_KEY = AppConstants.SEND_CODE_KEY,
            CHECK_CODE_KEY = AppConstants.CHECK_CODE_KEY;

    /**
     * 请求码
     */
    private static final int REQUEST_CODE = 100;

    /************************** 以上为常量 **********************************/

    private EditText phoneInput, codeInput;

    TextView sendCodeView;

    private Button nextButton;

    /**
     * 验证码倒计时
     */
    VerifyCodeTimer countDownTimer;

    /**
     * 手机号，验证码静态
     */
    public static String phoneNumber, verificationCode;

    private UserService userService = new RequestBuilder<UserService>().build(RequestType.USER);

    /**
     * Holds at most one call per key, because cancelRequest removes the old entry before the new
     * call is put.
     */
    private Map<String,Call> pendingRequests=new HashMap<String, Call>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acvitity_user_forgetpass);
        initViews();
    }

    private void initViews() {
        phoneInput = (EditText) findViewById(R.id.txt_phonenum);
        SharedPreferences preferences = getSharedPreferences("forgetpass_phone",
                Context.MODE_PRIVATE);
        if (preferences != null) {
            // Only a non-blank saved number is shown, with the caret moved to its end.
            if (!CommonUtils.isBlank(preferences.getString("mobile", null))) {
                String phoneNum = preferences.getString("mobile", "");
                phoneInput.setText(phoneNum);
                phoneInput.setSelection(phoneNum.length());
            }
        }
        codeInput = (EditText) findViewById(R.id.txt_verificationCode);
        sendCodeView = (TextView) findViewById(R.id.btn_verification);
        nextButton = (Button) findViewById(R.id.btn_confirmRegister);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        sendCodeView.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }

    private void cancelRequest(String key) {
        // Removing the entry as well as cancelling keeps finished or replaced calls out of
        // cancelAllRequests.
        Call call=pendingRequests.remove(key);
        if (call!=null&&!call.isCanceled()) {
            call.cancel();
        }
    }

    private void cancelAllRequests() {
        for (Call call : pendingRequests.values()) {
            if (!call.isCanceled()) {
                call.cancel();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                finish();
                break;
            case R.id.btn_verification:// 发送验证码
                // Stored in the static field at once, so the next step sees the last number
                // entered here.
                phoneNumber = phoneInput.getText().toString();
                if (CommonUtils.isBlank(phoneNumber)) {
                    ToastUtils.show(BackPassStep1Activity.this, "输入你的手机号", Toast.LENGTH_SHORT);
                    return;
                }
                // Accepts 11 digits starting with 1 whose second digit is 3 to 9. For example,
                // 13812345678 passes, while 12812345678 (second digit 2) and 1381234567 (10
                // digits) fail.
                if (!CommonUtils.matchesRegex(phoneNumber, "^1[3-9]\\d{9}$")) {// 请输入正确的电话号码
                    ToastUtils.show(this, "手机号错误，请重新输入", Toast.LENGTH_SHORT);
                    return;
                }
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    ToastUtils.show(this, R.string.toast_check_network,
                            Toast.LENGTH_SHORT);
                    return;
                }
                try {
                    // The number is encrypted and then URL-encoded as UTF-8 before sending. If
                    // either step throws, control goes to the catch below, so no request is made
                    // and nothing is saved.
                    String encryptString = PasswordEncryptor
                            .encrypt(phoneNumber);
                    String urlEncryptString = URLEncoder.encode(
                            encryptString, "utf-8");
                    // 获取手机验证码--------->>>>>
                    cancelRequest(SEND_CODE_KEY);
                    // The number is stored for the next visit only after it has passed validation
                    // and encryption.
                    SharedPreferences preferences = getSharedPreferences(
                            "forgetpass_phone", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("mobile", phoneNumber);
                    editor.apply();
                    showLoadingDialog(this);
                    Call call=userService.sendVerifyCode(urlEncryptString, new BackPassCallback(this));
                    pendingRequests.put(SEND_CODE_KEY, call);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.btn_confirmRegister:// 下一步
                // Phone and code are read again here, so the check uses the current inputs even if
                // they changed after the code was sent.
                verificationCode = codeInput.getText().toString();
                phoneNumber = phoneInput.getText().toString();
                if (CommonUtils.isBlank(phoneNumber)) {
                    ToastUtils.show(BackPassStep1Activity.this, "输入你的手机号", Toast.LENGTH_SHORT);
                    return;
                }
                if (CommonUtils.isBlank(verificationCode)) {
                    ToastUtils.show(BackPassStep1Activity.this, "输入验证码", Toast.LENGTH_SHORT);
                    return;
                }
                if (!CommonUtils.matchesRegex(phoneNumber, "^1[3-9]\\d{9}$")) {// 请输入正确的电话号码

                    String msg = "手机号错误，请重新输入";
                    ToastUtils.show(this, msg, Toast.LENGTH_SHORT);
                    return;
                }
                // Codes of 4 to 16 digits pass: 1234 does, but 123 and 12a4 do not.
                if (!CommonUtils.matchesRegex(verificationCode, "^\\d{4,16}$")) {// 请输入4-16位，数字验证码
                    String msg = "请输入正确验证码";
                    ToastUtils.show(this, msg, Toast.LENGTH_SHORT);
                    return;
                }
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    ToastUtils.show(this, R.string.toast_check_network, Toast.LENGTH_SHORT);
                    return;
                }
                Map<String, String> map = new HashMap<String, String>();
                map.put("mobile", phoneNumber);
                map.put("identifycode", verificationCode);
                // 校验验证码
                cancelRequest(CHECK_CODE_KEY);
                // Unlike the send request, the check sends the plain phone number together with
                // the code; BackPassStep1Callback handles the reply.
                Call call = userService.checkVerifyCode(phoneNumber, verificationCode, new BackPassStep1Callback(this));
                pendingRequests.put(CHECK_CODE_KEY, call);
                break;
            default:
                break;
        }
    }

    /**
     * Both steps are opened through handler2.
     */
    final void openNameStep() {
        handler2.post(new EnableSendButtonTask(this));
    }

    final void openNewPasswordStep() {
        handler2.post(new DisableSendButtonTask(this));
    }

    private void cancelTimer() {
        // The timer is cancelled only when it has been set.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        cancelTimer();
        cancelAllRequests();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Whatever the request code, an OK result from a screen started here closes this step and
        // reports RESULT_CANCELED to its own caller.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_CANCELED);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
