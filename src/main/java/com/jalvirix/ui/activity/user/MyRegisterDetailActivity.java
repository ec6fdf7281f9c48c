/*
 * Shows one appointment registration passed in through Intent extras and lets the user cancel it
 * or open its treatment notice. onCreate binds the views, reads the extras into fields, posts
 * RegisterUpdateTask and writes the fields into TextViews. The complete view opens a confirmation
 * dialog whose two buttons share one CancelDialogClickListener. cancelRegister sends the reserve
 * id and password to the server with CancelRegisterCallback, and showResult closes progressDialog
 * and posts ShowResultTask. Leaving through the cancel view or the back key sets RESULT_OK before
 * finishing.
 */
package com.jalvirix.ui.activity.user;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvirix.R;
import com.jalvirix.common.helper.Logger;
import com.jalvirix.net.ApiClient;
import com.jalvirix.net.RequestBuilder;
import com.jalvirix.ui.base.BaseActivity;
import com.jalvirix.ui.view.ConfirmDialog;

public class MyRegisterDetailActivity extends BaseActivity implements View.OnClickListener {
	
	static String TAG20 = "MyRegisterDetailActivity";

	/**
	 * Cancelled and dismissed in showResult if it is showing.
	 */
	ConfirmDialog progressDialog;
	String status;
	private String regHistoryId;
	private LinearLayout treatmentNoticeLayout;
	private String realName, password, hospitalName, departmentName,
	doctorName ,doctorRank,regDate,regTime,treatmentNotice,isExpert;
	String hospitalId, reserveId;

	TextView realNameText,passwordText,hospitalNameText,departmentNameText,
	doctorNameText,doctorRankText,regDateText,regTimeText, reserveIdText,isExpertText, completeButton;

	private ApiClient apiClient=new RequestBuilder<ApiClient>().build(RequestBuilder.RequestType.NONE);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_myregister_detail);
		// initViews must come before initViewData, which writes into those TextViews, and
		// readIntentExtras must fill the fields before they are shown.
		initViews();
		readIntentExtras();
		initViewData();
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_complete:
				showCancelDialog();
				break;
			case R.id.tv_cancel:
				// RESULT_OK lets the launching activity's onActivityResult know this screen was
				// closed.
				setResult(RESULT_OK);
				finish();
				break;
			case R.id.ll_treatmentNotice:
				openTreatmentNotice();
				break;
			default:
				break;
		}
	}


	@Override
	protected void onDestroy() {
		// Closes the loading dialog from the base class so it is not left attached to a destroyed
		// window.
		hideLoadingDialog();
		super.onDestroy();
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Handled on key up and consumed, so Back acts exactly like the cancel view.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_OK);
			finish();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	//就诊须知
	private void openTreatmentNotice() {
		Intent intent = new Intent(this, TreatmentNoticeActivity.class);
		// SINGLE_TOP reuses the notice activity when it is already on top, so a second instance is
		// not stacked.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("treatmentNotice", treatmentNotice);
		Logger.d(TAG20,"--------treatmentNotice--"+treatmentNotice);
		startActivity(intent);
	}

	public void initViewData() {
		// The task is posted through handler2 with a reference to this activity rather than run
		// inline.
		handler2.post(new RegisterUpdateTask(this));
		reserveIdText.setText(reserveId);
		realNameText.setText(realName);
		passwordText.setText(password);
		hospitalNameText.setText(hospitalName);
		departmentNameText.setText(departmentName);
		doctorNameText.setText(doctorName);
		doctorRankText.setText(doctorRank);
		regDateText.setText(regDate);
		regTimeText.setText(regTime);
		// Requires the "isexpert" extra: equals is called on it, so a missing value throws
		// NullPointerException. Only "1" selects the first label.
		isExpertText.setText(isExpert.equals("1")?"":"");
	}

	/**
	 * Any absent extra leaves its field null, and a null passed to TextView.setText shows as empty
	 * text.
	 */
	public void readIntentExtras() {

		hospitalId = getIntent().getStringExtra("hospitalid") ;
		reserveId = getIntent().getStringExtra("reserveid") ;
		treatmentNotice = getIntent().getStringExtra("treatmentnotice") ;
		isExpert = getIntent().getStringExtra("isexpert") ;
		regHistoryId = getIntent().getStringExtra("reghistoryid") ;
		Logger.d(TAG20,"-----医院ID-hospitalid----"+hospitalId+"----预约单号--reserveid---"+reserveId+"----就诊须知--treatmentnotice---"+treatmentNotice+"-----门诊类型-isexpert---"+isExpert);

		status = getIntent().getStringExtra("status");
		realName = getIntent().getStringExtra("realname") ;
		password = getIntent().getStringExtra("password") ;
		hospitalName = getIntent().getStringExtra("hospitalname") ;
		departmentName = getIntent().getStringExtra("departmentname") ;
		doctorName = getIntent().getStringExtra("doctorname") ;
		doctorRank = getIntent().getStringExtra("doctorrank") ;
		regDate = getIntent().getStringExtra("regdate") ;
		regTime = getIntent().getStringExtra("regtime") ;
	}

	public void initViews() {
		completeButton = (TextView) findViewById(R.id.tv_complete);
		treatmentNoticeLayout = (LinearLayout) findViewById(R.id.ll_treatmentNotice);
		treatmentNoticeLayout.setOnClickListener(this);
		findViewById(R.id.tv_cancel).setOnClickListener(this);
		completeButton.setOnClickListener(this);
		reserveIdText= (TextView) findViewById(R.id.tv_reserveid);
		realNameText= (TextView) findViewById(R.id.tv_realname);
		passwordText= (TextView) findViewById(R.id.tv_password);
		hospitalNameText= (TextView) findViewById(R.id.tv_hospitalName);
		departmentNameText= (TextView) findViewById(R.id.tv_departmentName);
		doctorNameText= (TextView) findViewById(R.id.tv_doctorName);
		doctorRankText= (TextView) findViewById(R.id.tv_doctorRank);
		regDateText= (TextView) findViewById(R.id.tv_regDate);
		regTimeText= (TextView) findViewById(R.id.tv_regTime);
		isExpertText= (TextView) findViewById(R.id.tv_isExpert);
	}
	
	public static int getScreenWidth(Context ctx) {
		DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
		// Current display width in pixels, for example 1080 on a 1080-pixel-wide screen.
		return metrics.widthPixels;
	}

	// 点击取消预约-显示弹窗
	@SuppressLint("InflateParams")
	public void showCancelDialog() {
		final Dialog dialog = new Dialog(this, R.style.upload_dialog);
		float xiapo = 0.75f;
		// The dialog is three quarters of the screen width, rounded: 1080 * 0.75 gives 810 px.
		int px = Math.round(getScreenWidth(this) * xiapo);
		LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(px, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Back and touches outside both close the dialog without cancelling the registration.
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		View view = View.inflate(this, R.layout.dialog_cancelregister, null);
		dialog.addContentView(view, layoutparams);
		View button1 = view.findViewById(R.id.userout_btn_sure);
		View button2 = view.findViewById(R.id.userout_btn_cancel);
		// One listener handles both buttons; it holds the dialog so it can close it.
		View.OnClickListener listener = new CancelDialogClickListener(this, dialog);
		button1.setOnClickListener(listener);
		button2.setOnClickListener(listener);
		dialog.show();
	}

	public void cancelRegister(String reserveId, String password) {	
		// The password goes both to the request and to the callback, which can use it when the
		// reply arrives.
		apiClient.cancel(this, reserveId, password,
				new CancelRegisterCallback(this, password));
	}
	
	/**
	 * 显示结果界面
	 */
	void showResult(String theResult) {
		
		// The null-and-showing check avoids acting on a dialog that was never created or is
		// already closed.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.cancel();
			progressDialog.dismiss();
		}
		// The result screen is handed to ShowResultTask through handler2 with the result text.
		handler2.post(new ShowResultTask (this, theResult));
	}
}
