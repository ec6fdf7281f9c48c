/*
 * Signs a user in with phone number and password. login checks both fields and the network,
 * cancels any earlier call, shows the loading dialog and sends the encrypted password, with the
 * activity as its own callback. A status "0" reply carrying data is stored through saveUser. Then,
 * on handler2, MainActivity is started and this screen finishes with RESULT_OK. Any other parsable
 * reply shows the server's msg.
 */
package com.jalvirix.ui.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.jalvirix.MainActivity;
import com.jalvirix.R;
import com.jalvirix.common.crypto.PasswordEncryptor;
import com.jalvirix.common.helper.Logger;
import com.jalvirix.common.helper.NetworkUtils;
import com.jalvirix.common.utils.CommonUtils;
import com.jalvirix.common.utils.JsonUtils;
import com.jalvirix.dao.UserDao;
import com.jalvirix.entities.UserInfo;
import com.jalvirix.net.ApiCallbacks;
import com.jalvirix.net.RequestBuilder;
import com.jalvirix.net.RequestBuilder.RequestType;
import com.jalvirix.net.UserService;
import com.jalvirix.ui.base.BaseActivity;
import com.jalvirix.ui.view.ToastUtils;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 登录：手机号 + 密码。登录成功后本地保存该用户（state 0，其他用户 state 1），进入主界面。
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, ApiCallbacks.ResponseCallback {

    private static final String TAG = "LoginActivity";

    private EditText phoneInput, passwordInput;

    private String phone, password;

    /**
     * Built once per activity and used for every login attempt.
     */
    private UserService userService = new RequestBuilder<UserService>().build(RequestType.USER);

    /**
     * The call in flight, kept so a new attempt or onDestroy can cancel it.
     */
    private Call request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_activity_login);
        phoneInput = (EditText) findViewById(R.id.login_phone);
        passwordInput = (EditText) findViewById(R.id.login_password);
        findViewById(R.id.login_btn).setOnClickListener(this);
        // the last signed-in account is filled in
        List<UserInfo> users = UserDao.findAll(this);
        // The last row findAll returns is used, and only when its phone is not blank.
        if (!users.isEmpty() && !CommonUtils.isBlank(users.get(users.size() - 1).phone)) {
            phoneInput.setText(users.get(users.size() - 1).phone);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.login_btn) {
            login();
        }
    }

    private void login() {
        phone = phoneInput.getText().toString().trim();
        password = passwordInput.getText().toString();
        // Eleven digits, with 1 first and 3 to 9 second: "13800000000" passes, "12800000000"
        // fails.
        if (!CommonUtils.matchesRegex(phone, "^1[3-9]\\d{9}$")) {
            ToastUtils.show(this, "手机号错误，请重新输入", Toast.LENGTH_SHORT);
            return;
        }
        // Six to sixteen letters, digits, spaces, underscores or hyphens. A 5-character password
        // fails.
        if (!CommonUtils.matchesRegex(password, "^[A-Za-z0-9 _-]{6,16}$")) {
            ToastUtils.show(this, "请输入6-16位密码", Toast.LENGTH_SHORT);
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.show(this, R.string.toast_check_network, Toast.LENGTH_SHORT);
            return;
        }
        // Cancelling first keeps only one login call in flight.
        cancelRequest();
        showLoadingDialog(this);
        request = userService.login(phone, PasswordEncryptor.encrypt(password), this);
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Logger.info(TAG, "请求失败＝ request : " + call.toString());
        hideLoadingDialog();
        showToastMessage(this, getString(R.string.toast_check_network));
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        hideLoadingDialog();
        String body = response.body().string();
        Logger.info(TAG, "返回实体为＝" + body);
        JSONObject json = JsonUtils.parse(body);
        // A body that is not JSON ends the reply silently; the dialog is already hidden.
        if (json == null) {
            return;
        }
        JSONObject data = json.optJSONObject("data");
        // Success needs both status "0" and a data object; anything else shows msg.
        if ("0".equals(json.optString("status")) && data != null) {
            saveUser(JsonUtils.toUserInfo(data));
            handler2.post(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                    // CLEAR_TOP brings an existing MainActivity forward and closes the screens
                    // above it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    setResult(RESULT_OK);
                    finish();
                }
            });
        } else {
            showToastMessage(this, json.optString("msg"));
        }
    }

    /** The signed-in user gets state 0 (his earlier row is replaced), every other user state 1. */
    private void saveUser(UserInfo user) {
        // The password typed on this screen is stored in its encrypted form along with the phone
        // as account.
        user.setPassword(PasswordEncryptor.encrypt(password));
        user.account = phone;
        List<UserInfo> users = UserDao.findAll(this);
        for (UserInfo u : users) {
            // Example: stored users uid 7 (id 1) and uid 9 (id 2). A login by uid 9 takes id 2, so
            // the save below writes over that row. Both old rows are set to state 1 and only the
            // "state" column is written.
            if (u.uid != null && u.uid.equals(user.uid)) {
                user.id = u.id;
            }
            u.setState(1);
        }
        UserDao.updateList(this, users, "state");
        user.setState(0);
        UserDao.save(this, user);
    }

    private void cancelRequest() {
        if (request != null && !request.isCanceled()) {
            request.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        // The pending call is cancelled when the screen goes away.
        cancelRequest();
        super.onDestroy();
    }
}
