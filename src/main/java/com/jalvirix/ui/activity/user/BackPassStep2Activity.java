/*
 * Second step of password recovery: the user enters their real name, which is checked locally. It
 * is then sent together with the phone number and code that BackPassStep1Activity stored in static
 * fields. BackPassStep2Callback receives the identity result, and dismissLoading posts the
 * dialog's dismissal onto handler2. When a screen started from here returns RESULT_OK, this step
 * also finishes with RESULT_OK, passing success back to the screen that started it.
 */
package com.jalvirix.ui.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.jalvirix.R;
import com.jalvirix.common.helper.NetworkUtils;
import com.jalvirix.common.utils.CommonUtils;
import com.jalvirix.net.RequestBuilder;
import com.jalvirix.net.RequestBuilder.RequestType;
import com.jalvirix.net.UserService;
import com.jalvirix.ui.base.BaseActivity;
import com.jalvirix.ui.view.ToastUtils;

import okhttp3.Call;

import java.util.regex.Pattern;

/**
 * “注册/登录”页面：找回登录密码：第二步：输入姓名
 * 
 */
public class BackPassStep2Activity extends BaseActivity implements View.OnClickListener {

    private static final String TAG10 = "BackPassStep2Activity";

    /**
     * 请求码
     */
    private static final int REQUEST_CODE = 100;

    /************************** 以上为常量 **********************************/

    /**
     * 输入框
     */
    EditText realNameInput;

    /**
     * 当前输入框长度
     */
    int inputLength;

    String name;

    /**
     * 输入内容是否有效
     */
    boolean isNameValid;

    /**
     * 确认按钮
     */
    private Button confirmButton;

    Pattern namePattern = Pattern.compile("^[\\u4e00-\\u9fa5a-zA-Z0-9\\·]+$");

    private UserService userService = new RequestBuilder<UserService>().build(RequestType.USER);

    private Call request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acvitity_user_authenticateuser);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        realNameInput = (EditText) findViewById(R.id.et_realName);
        realNameInput.addTextChangedListener(new BackPassStep2InputWatcher(this));
        confirmButton = (Button) findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(this);
    }

    private void cancelRequest() {
        if (request!=null&&!request.isCanceled()) {
            request.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:// 关闭页面
                finish();
                break;
            case R.id.btn_confirm:// 确定
                String realName = realNameInput.getText().toString();
                if (CommonUtils.isBlank(realName)) {// 真实姓名为空
                    ToastUtils.show(BackPassStep2Activity.this, "请输入真实姓名",
                            Toast.LENGTH_SHORT);
                    return;
                }
                if (!CommonUtils.matchesRegex(realName,
                        "^[\u4E00-\u9FA5]{2,5}(?:\u00b7[\u4E00-\u9FA5]{2,5})*$")) {// 必须为中文名字
                    // The name must be 2 to 5 CJK ideographs, optionally followed by groups of a
                    // middle dot (U+00B7) and another 2 to 5 ideographs. A three-ideograph name
                    // passes, while a single ideograph, Latin letters or a trailing dot fail.
                    String msg = "请输入正确的姓名";
                    ToastUtils.show(this, msg, Toast.LENGTH_SHORT);
                    return;
                }
                // 网络连接问题
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    ToastUtils.show(this, R.string.toast_check_network, Toast.LENGTH_SHORT);
                    return;
                }
                // Only the latest verification call is kept, so a repeated tap cancels the earlier
                // one, and onDestroy cancels whatever is still pending.
                cancelRequest();
                // 验证身份
                request = userService.verifyIdentity(BackPassStep1Activity.phoneNumber, BackPassStep1Activity.verificationCode, realName, new BackPassStep2Callback(this));
                break;
            default:
                break;
        }
    }

    /**
     * 取消加载对话框
     */
    final void dismissLoading() {
        handler2.post(new DismissLoadingTask(this));
    }


    @Override
    protected void onDestroy() {
        cancelRequest();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any OK result from a child screen finishes this one with RESULT_OK, so the screen that
        // started it also sees success.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
