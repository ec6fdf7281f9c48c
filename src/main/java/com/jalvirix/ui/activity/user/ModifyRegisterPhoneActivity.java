/*
 * Changes the registered phone number. The verification button checks the phone format and asks
 * the user service to send a code, with the phone encrypted and then URL-encoded; the confirm
 * button checks phone, code and password and submits them with only the password encrypted. Each
 * call is stored in pendingCalls under its URL constant, so later requests can cancel earlier ones
 * and onDestroy can cancel them all. onResponse and onFailure tell the requests apart by comparing
 * the request URL with those constants, and a successful change saves the typed phone as the local
 * user's phone and account.
 */
package com.jalvirix.ui.activity.user;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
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
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 类描述: 修改注册手机号
 */
public class ModifyRegisterPhoneActivity extends BaseActivity implements
		View.OnClickListener, ResponseCallback {

	private EditText phoneEdit, codeEdit, passwordEdit;
	private Button confirmButton;

	private static final String LOG_TAG = "ModifyRegisterPhoneActivity";

	private static final String VERIFICATION_URL = AppConstants.VERIFICATION_URL;
	private static final String MODIFY_PHONE_URL = AppConstants.MODIFY_PHONE_URL;
	private static final String VERIFY_PASSWORD_URL = AppConstants.VERIFY_PASSWORD_URL;
	TextView verificationText;
	CountDownTimer countDownTimer;
	private UserService userClient = new RequestBuilder<UserService>().setRequestType(RequestType.USER);
	/**
	 * Maps each URL constant to its latest call; put replaces any earlier call under the same key.
	 */
	private Map<String, Call> pendingCalls = new HashMap<String, Call>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acvitity_user_modifyregisterphone);
		CommonUtils.isFirstLaunch(this);
		initViews();
	}

	private void initViews() {
		phoneEdit = (EditText) findViewById(R.id.txt_phone_num);
		codeEdit = (EditText) findViewById(R.id.txt_verificationCode);
		passwordEdit = (EditText) findViewById(R.id.txt_password);
		verificationText = (TextView) findViewById(R.id.btn_verification);
		verificationText.setOnClickListener(this);
		findViewById(R.id.btn_confirm).setOnClickListener(this);
	}

	private void submitPhoneChange() {
		showLoadingDialog(this);
		// remove takes the old change call out of the map before it is cancelled, so only the new
		// call stays under MODIFY_PHONE_URL.
		Call call = pendingCalls.remove(MODIFY_PHONE_URL);
		if (call != null && !call.isCanceled()) {
			call.cancel();
		}
		String phone = phoneEdit.getText().toString();
		String code = codeEdit.getText().toString();
		// Only the password is encrypted for this request; the phone and code are sent as typed.
		String password = PasswordEncryptor.encrypt(passwordEdit.getText().toString());
		Call submitCall = userClient.modifyPhone(this, phone, code, password, this);
		pendingCalls.put(MODIFY_PHONE_URL, submitCall);
	}

	private void requestVerificationCode() {
		try {
			// Every pending call, including a running change request, is cancelled before a code
			// is requested; the cancelled calls stay in the map.
			cancelPendingCalls();
			Logger.log(LOG_TAG, " requestVerificationCode : ");
			String phone = phoneEdit.getText().toString();
			// The phone is encrypted first and the result URL-encoded as UTF-8; if any step
			// throws, the exception is printed and no request is sent.
			phone = URLEncoder.encode(PasswordEncryptor.encrypt(phone), "utf-8");// URLencode 转码
			Call verificationCall = userClient.sendVerificationCode(this, phone, this);
			pendingCalls.put(VERIFICATION_URL, verificationCall);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void cancelVerificationCall() {
		userClient.cancelRequests(this, this);
	}

	private boolean isSuccessResponse(String response) throws IOException {
		return JsonUtils.isSuccess(response);
	}

	private void saveUserPhone() {
		// 保存用户信息
		UserInfo user = UserDao.findFirstByState0(this);
		// The phone field is read when the response arrives, not taken from the submitted request,
		// and it also becomes the account.
		user.setPhone(phoneEdit.getText().toString());
		user.account = user.getPhone();
		UserDao.save(this, user);
	}

	private JSONObject parseResponse(String response) {
		return JsonUtils.parse(response);
	}

	private void cancelPendingCalls() {
		Call call;
		// Entries are never removed here, so the isCanceled check skips calls that were already
		// cancelled.
		for (String key : pendingCalls.keySet()) {
			call = pendingCalls.get(key);
			// 请求未取消时取消
			if (!call.isCanceled())
				call.cancel();
		}
	}

	private void cancelCountDown() {
		if (countDownTimer != null)
			countDownTimer.cancel();
	}

	@Override
	protected void onDestroy() {
		// The timer is stopped and every pending call cancelled before the activity is torn down.
		cancelCountDown();
		cancelPendingCalls();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		Logger.log(LOG_TAG, " view id : " + v.getId());
		String phone = phoneEdit.getText().toString();
		switch (v.getId()) {
			case R.id.btn_confirm:
				String code = codeEdit.getText().toString();
				String password = passwordEdit.getText().toString();
				// Checks stop at the first failure: the phone must be 1, then a digit from 3 to 9,
				// then nine more digits, so 11 digits in all; the code must be 4 to 16 digits; the
				// password must be 6 to 16 letters, digits, spaces, underscores or hyphens.
				if (CommonUtils.isBlank(phone)) {
					ToastUtils.show(this, "输入你的手机号", Toast.LENGTH_SHORT);
				} else if (!CommonUtils.matchesRegex(phone, "^1[3-9]\\d{9}$")) {
					ToastUtils.show(this, R.string.toast_phone_num_input_right, Toast.LENGTH_SHORT);
				} else if (CommonUtils.isBlank(code)) {
					ToastUtils.show(this, "输入验证码", Toast.LENGTH_SHORT);
				} else if (!CommonUtils.matchesRegex(code, "^\\d{4,16}$")) {
					ToastUtils.show(this, R.string.input_right_common_valcode, Toast.LENGTH_SHORT);
				} else if (CommonUtils.isBlank(password)) {
					ToastUtils.show(this, "输入密码", Toast.LENGTH_SHORT);
				} else if (!CommonUtils.matchesRegex(password, "^[A-Za-z0-9 _-]{6,16}$")) {
					ToastUtils.show(this, "请输入6-16位字母数字", Toast.LENGTH_SHORT);
				} else {
					// checkNetwork only toasts, so the change is submitted either way.
					checkNetwork();
					submitPhoneChange();
				}
				break;
			case R.id.btn_verification:
				if (CommonUtils.isBlank(phone)) {
					ToastUtils.show(this, "输入你的手机号", Toast.LENGTH_SHORT);
				} else if (!CommonUtils.matchesRegex(phone, "^1[3-9]\\d{9}$")) {
					ToastUtils.show(this, R.string.toast_phone_num_input_right, Toast.LENGTH_SHORT);
				} else {
					Logger.log(LOG_TAG, " view id : " + v.getId());
					// The loading dialog opens before the request; onResponse or onFailure closes
					// it.
					showLoadingDialog(this);
					requestVerificationCode();
				}

				break;
			default:
				break;
		}
	}

	private void checkNetwork() {
		if (!NetworkUtils.isNetworkAvailable(this)) {
			ToastUtils.show(this, R.string.toast_check_network, Toast.LENGTH_SHORT);
		}
	}

	@Override
	public void onFailure(Call call, IOException e) {
		Logger.log(LOG_TAG, " onFailure : " + call.toString());
		// 处理失败事件，按请求地址区分
		String url = call.request().url().toString();
		if (url.equals(VERIFICATION_URL)) {
			hideLoadingDialog();
		} else if (url.equals(MODIFY_PHONE_URL)) {
			// 修改手机号请求失败时关闭加载框
			hideLoadingDialog();
		} else if (url.equals(VERIFY_PASSWORD_URL)) {
			hideLoadingDialog();
			// A failed password check also leads to the login screen.
			startLoginActivity(this);
		}
	}

	@Override
	public void onResponse(Call call, Response httpres) throws IOException {
		hideLoadingDialog();
		Logger.log(LOG_TAG, " onResponse : " + httpres.toString());
		// 处理成功后事件，按请求地址区分
		String url = httpres.request().url().toString();
		// The body is read once here, since string() consumes it, and reused below.
		String response = httpres.body().string();
		if (httpres.isSuccessful() && isSuccessResponse(response)) {
			Logger.log(LOG_TAG, " 返回实体为＝" + response);
			if (url.equals(VERIFICATION_URL)) {
				JSONObject json = parseResponse(response);
				// 这里处理获取验证码后业务
				handler2.post(new ModifyRegisterPhoneTask(this));
			} else if (url.equals(MODIFY_PHONE_URL)) {// 提交注册手机号接口
				Logger.log(LOG_TAG, "提交修改注册手机号码接口成功");
				hideLoadingDialog();
				ToastUtils.show(this, R.string.toast_modify_phone_num_success,
						Toast.LENGTH_SHORT);
				// After a successful change, the client's requests for this activity are cancelled
				// and the typed phone is saved to the local user.
				cancelVerificationCall();
				saveUserPhone();
			} else if (url.equals(VERIFY_PASSWORD_URL)) {
				startLoginActivity(this);
			}
        } else {
			// parseResponse may give null, which leaves message empty.
			JSONObject json = parseResponse(response);
			String message = "";
			if (json != null)
				message = json.optString("msg");
			// For the code and change requests, an empty msg shows a fixed toast without
			// consulting handleErrorResponse; a non-empty msg goes through handleErrorResponse
			// first, and true skips the toast.
			if (url.equals(VERIFICATION_URL)) {
				if (TextUtils.isEmpty(message)) {
					ToastUtils.show(this, R.string.toast_get_verication_code_error,
							Toast.LENGTH_SHORT);
				} else {
					if (handleErrorResponse(response))
						return;
					showToastMessage(this, message);
				}
			} else if (url.equals(MODIFY_PHONE_URL)) {
				hideLoadingDialog();
				if (TextUtils.isEmpty(message)) {
					ToastUtils.show(this, R.string.toast_modify_phone_num_error,
							Toast.LENGTH_SHORT);
				} else {
					if (handleErrorResponse(response))
						return;
					showToastMessage(this, message);
				}
			} else if (url.equals(VERIFY_PASSWORD_URL)) {
				hideLoadingDialog();
				// The password check always consults handleErrorResponse, then shows msg even when
				// it is empty.
				if (handleErrorResponse(response))
					return;
				showToastMessage(this, message);
			}
		}

	}

}
