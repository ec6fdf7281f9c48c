/*
 * Changes the login password. onClick checks both entries locally, and only when they pass does
 * submitPasswordChange encrypt both values with PasswordEncryptor, store the current user's phone
 * in the medical_current_loginuser preferences and send the change through the user client with
 * this activity as callback. onResponse calls updateState(1) and opens the login screen on
 * success, or else shows the server's msg or a default failure text; onFailure only logs and hides
 * the dialog. A pending call is cancelled before each new submit and when the activity is
 * destroyed.
 */
package com.jalvirix.ui.activity.user;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.jalvirix.R;
import com.jalvirix.common.config.AppConstants;
import com.jalvirix.common.crypto.PasswordEncryptor;
import com.jalvirix.common.helper.Logger;
import com.jalvirix.common.helper.NetworkUtils;
import com.jalvirix.common.utils.CommonUtils;
import com.jalvirix.common.utils.JsonUtils;
import com.jalvirix.dao.UserDao;
import com.jalvirix.entities.UserInfo;
import com.jalvirix.net.ApiCallbacks.ResponseCallback;
import com.jalvirix.net.RequestBuilder;
import com.jalvirix.net.RequestBuilder.RequestType;
import com.jalvirix.net.UserService;
import com.jalvirix.ui.base.BaseActivity;
import com.jalvirix.ui.view.ToastUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 类描述: 修改登录密码
 */

public class ModifyPasswordActivity extends BaseActivity implements
		View.OnClickListener, ResponseCallback {

	private static final String LOG_TAG = "ModifyPasswordActivity";
	private static final String PASSWORD_URL = AppConstants.PASSWORD_URL;

	private EditText oldPasswordEdit, newPasswordEdit;
	/**
	 * Only the latest change request is kept, so cancelRequest can stop it.
	 */
	private Call submitCall;
	private UserService userClient = new RequestBuilder<UserService>()
			.setRequestType(RequestType.USER);
	/**
	 * 登录
	 */
	private Button loginButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_modifypwd);
		initViews();
	}

	private void initViews() {
		oldPasswordEdit = (EditText) findViewById(R.id.et_oldpass);
		newPasswordEdit = (EditText) findViewById(R.id.et_newpass);
		findViewById(R.id.btn_login).setOnClickListener(this);
		findViewById(R.id.tv_cancel).setOnClickListener(this);
	}

	private void submitPasswordChange() {

		showLoadingDialog(this);
		// Cancelling first keeps at most one change request pending at a time.
		cancelRequest();
		String oldPassword = PasswordEncryptor.encrypt(oldPasswordEdit.getText()
				.toString());
		String newPassword = PasswordEncryptor.encrypt(newPasswordEdit.getText()
				.toString());

		UserInfo users = UserDao.findFirstByState0(this);
		SharedPreferences.Editor editor = getSharedPreferences(
				"medical_current_loginuser", 0).edit();
		// The current user's phone is saved before sending; apply writes it to storage in the
		// background.
		editor.putString("mobile", users.phone);
		editor.apply();

		// checkNetwork only warns, so the request is still sent when offline.
		checkNetwork();
		submitCall = userClient.changePassword(this, oldPassword, newPassword,
				this);
	}

	private void checkNetwork() {
		if (!NetworkUtils.isNetworkAvailable(this)) {
			ToastUtils.show(this, R.string.toast_check_network,
					Toast.LENGTH_SHORT);
		}
	}

	private void cancelRequest() {
		// 请求未取消时取消
		if (submitCall != null && !submitCall.isCanceled()) {
			submitCall.cancel();
		}
	}

	private boolean isSuccessResponse(String response) throws IOException {
		return JsonUtils.isSuccess(response);
	}

	private JSONObject parseResponse(String response) {
		return JsonUtils.parse(response);
	}

	@Override
	protected void onDestroy() {
		cancelRequest();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// There is no return after finish, so the btn_login check below still runs, but it cannot
		// match the cancel ID.
		if (v.getId() == R.id.tv_cancel)
			finish();

		if (v.getId() == R.id.btn_login) {
			String oldPassword = oldPasswordEdit.getText().toString();
			String newPassword = newPasswordEdit.getText().toString();
			// Checks stop at the first failure, each with its own toast: blank old, blank new, old
			// not 6 to 16 letters, digits, spaces, underscores or hyphens, new likewise, then old
			// equal to new; for example abc12 fails on length 5.
			if (CommonUtils.isBlank(oldPassword)) {
				ToastUtils.show(this, R.string.mark_oldpassword,
						Toast.LENGTH_SHORT);
				return;
			} else if (CommonUtils.isBlank(newPassword)) {
				ToastUtils.show(this, R.string.mark_newpassword,
						Toast.LENGTH_SHORT);
				return;
			} else if (!CommonUtils.matchesRegex(oldPassword, "^[A-Za-z0-9 _-]{6,16}$")) {
				ToastUtils.show(this, R.string.mark_oldpassworderror,
						Toast.LENGTH_SHORT);
				return;
			} else if (!CommonUtils.matchesRegex(newPassword, "^[A-Za-z0-9 _-]{6,16}$")) {
				ToastUtils.show(this, R.string.mark_newpassworderror,
						Toast.LENGTH_SHORT);
				return;
			} else if (oldPassword.equals(newPassword)) {
				ToastUtils.show(this, R.string.original_password_isnot_oldpassword,
						Toast.LENGTH_SHORT);
				return;
			}
			submitPasswordChange();
		}

	}

	@Override
	public void onFailure(Call call, IOException e) {
		Logger.log(LOG_TAG, " onFailure : " + call.toString());
		hideLoadingDialog();
	}

	@Override
	public void onResponse(Call call, Response httpres) throws IOException {
		// The dialog is hidden before the body is read, on success and failure alike.
		hideLoadingDialog();
		Logger.log(LOG_TAG, " onResponse : " + httpres.toString());
		// 读取响应体
		String response = httpres.body().string();
		// Success needs both an HTTP 2xx status and JsonUtils.isSuccess on the body.
		if (httpres.isSuccessful() && isSuccessResponse(response)) {
			// 处理修改密码成功后业务，弹出提示，返回到登录页面
			ToastUtils.show(this,
					R.string.modify_password_sucess_relogin, Toast.LENGTH_SHORT);
			updateState(1);
			startLoginActivity(this);
        } else {
			// handleErrorResponse sees a failed body first; when it returns true, handling ends
			// without a toast.
			if (handleErrorResponse(response))
				return;
			// 处理修改密码失败后业务，弹出提示
			JSONObject json = parseResponse(response);
			String message = "";
			if (json != null)
				message = json.optString("msg");
			// An empty or missing msg, or a body that parses to null, falls back to the default
			// failure text.
			if (TextUtils.isEmpty(message)) {
				ToastUtils.show(this, R.string.modify_password_fail,
						Toast.LENGTH_SHORT);
			} else {
				showToastMessage(this, message);
			}
		}
	}
}
