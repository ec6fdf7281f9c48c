/*
 * Collects a real name and an 18-character ID number for a user id read from the intent. On
 * confirm it sends both a verification request and an ID-card update through FamilyService.
 * Tapping the ID field opens InputSFZNumActivity, whose "result" extra fills that field. A
 * successful verification opens ActivationActivity with the entered name and ID, and a successful
 * update opens MainActivity on item 1. Both requests start from the same click and run
 * independently of each other.
 */
package com.jalvirix.ui.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalvirix.MainActivity;
import com.jalvirix.R;
import com.jalvirix.common.helper.Logger;
import com.jalvirix.common.utils.CommonUtils;
import com.jalvirix.common.utils.JsonUtils;
import com.jalvirix.net.ApiCallbacks;
import com.jalvirix.net.FamilyService;
import com.jalvirix.net.RequestBuilder;
import com.jalvirix.ui.base.BaseActivity;
import com.jalvirix.ui.view.ToastUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public class RealName2Activity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "RealName2Activity";
	private TextView nameText;
	TextView cidText;

	private Button confirmButton;
	int flag;
	/**
	 * Service used only by verifyRealName; submitRealName builds its own.
	 */
	private FamilyService presenter = (FamilyService) new RequestBuilder<>().setType(RequestBuilder.RequestType.FAMILY);
	private Call request;
	private int userId;
	private Intent intent;
	/**
	 * Matched in onActivityResult to take the ID number entered on InputSFZNumActivity.
	 */
	private int cidRequestCode = 1001;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.real_name2);
		// initViews must run first, because readIntent writes the name into nameText.
		initViews();
		readIntent();
		super.onCreate(savedInstanceState);
	}

	public void initViews() {

		nameText = (TextView) findViewById(R.id.edt_name);
		cidText = (TextView) findViewById(R.id.edt_cid);
		confirmButton = (Button) findViewById(R.id.btn_confirm);
		findViewById(R.id.tv_cancel).setOnClickListener(this);
		cidText.setOnClickListener(this);
		confirmButton.setOnClickListener(this);

	}

	public void readIntent() {
		Intent intent = getIntent();
		String name = intent.getStringExtra("name");
		// userId and flag fall back to 10000 when the extra is absent.
		userId = intent.getIntExtra("", 10000);

		flag = intent.getIntExtra("", 10000);
		nameText.setText(name);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.tv_cancel:
			finish();
			break;
		case R.id.btn_confirm:
			String realname = nameText.getText().toString();
			String cid = cidText.getText().toString();
			// The checks run in order (blank name, blank ID, length other than 18), and the first
			// that fails shows a toast and stops. Example: a 17-character ID passes the first two
			// checks and stops at the third.
			if (CommonUtils.isBlank(realname)) {
				ToastUtils.show(RealName2Activity.this, R.string.noname, 0);
				break;
			}
			if (CommonUtils.isBlank(cid)) {
				ToastUtils.show(RealName2Activity.this, R.string.nocid, 0);
				break;
			}
			if (cid.length() != 18) {
				ToastUtils.show(
						RealName2Activity.this,
						"", 0);
				break;
			}
			Logger.debug(TAG, "" + userId + "----" + cid);
			// Both requests start here, and each can open its own screen on success.
			verifyRealName("" + userId, cid);
			submitRealName("" + userId, cid);

			break;
		case R.id.edt_cid:
			intent = new Intent(this, InputSFZNumActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivityForResult(intent, cidRequestCode);
			break;
		}
	}

	/**
	 * 
	 * 绑定就诊人：实名认证
	 * 
	 */
	public void verifyRealName(String mid, String cid) {
		showLoadingDialog(this);
		cancelRequest();
		presenter.verify(this, mid, cid, new ApiCallbacks.ResponseCallback() {

			@Override
			public void onFailure(Call call, final IOException err) {
				handler2.post(new Runnable() {
					@Override
					public void run() {
						hideLoadingDialog();
						ToastUtils.show(RealName2Activity.this, R.string.fetch_data_error, 0);
					}
				});
			}

			@Override
			public void onResponse(Call call, Response response) {
				hideLoadingDialog();
				// If reading the body fails, body stays "" and checkServerError alone decides.
				String body = "";
				try {
					body = response.body().string();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Only checkServerError gates this reply, while submitRealName also requires
				// JsonUtils.isSuccess.
				boolean success = CommonUtils.checkServerError(
						RealName2Activity.this, body, false);

				if (!success) {
					return;
				}
				Intent intent = new Intent(RealName2Activity.this, ActivationActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				// The name and ID are read from the views when the reply arrives, not when the
				// button was pressed.
				intent.putExtra("realname", nameText.getText().toString());
				intent.putExtra("cid", cidText.getText().toString());
				startActivity(intent);
			}
		});

	}

	// 收到activity的返回
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only an OK result for cidRequestCode changes the ID field.
		if (requestCode == cidRequestCode && resultCode == RESULT_OK) {
			cidText.setText(data.getStringExtra("result"));
		}
		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	protected void onDestroy() {
		cancelRequest();
		hideLoadingDialog();

		super.onDestroy();
	}

	private void cancelRequest() {
		if (request != null && !request.isCanceled()) {
			request.cancel();
		}
	}

	/**
	 * This call's Call is not kept, so cancelRequest and onDestroy do not reach it.
	 */
	public void submitRealName(String mid,String idCard) {
		FamilyService owner = (FamilyService) new RequestBuilder<>().setType(RequestBuilder.RequestType.FAMILY);
		owner.updateIdCard(this, mid, idCard, new ApiCallbacks.ResponseCallback() {
			@Override
			public void onFailure(Call call, final IOException err) {
				handler2.post(new Runnable() {
					public void run() {
						ToastUtils.show(RealName2Activity.this, R.string.fetch_data_error, 0);
					}
				});
			}

			@Override
			public void onResponse(Call call, Response response) {
				String body = "";
				try {
					body = response.body().string();
				} catch (IOException e) {
					e.printStackTrace();
				}
				boolean success = JsonUtils.isSuccess(body)
						&& CommonUtils.checkServerError(
								RealName2Activity.this, body, false);

				if (!success) {
					return;
				}
				// current_item 1 is passed to MainActivity as an extra.
				Intent intent = new Intent(RealName2Activity.this, MainActivity.class)
						.putExtra("current_item",1);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
		});
	}
}
