/*
 * Shows the details of one recharge order, named by the intent extra "bsOrderNo". loadDetail
 * requests those details for the current hospital. onResponse parses the "data" object into
 * RechargeInfo and stores it in info. showDetail then posts a task to handler that copies its
 * fields into eight TextViews, mapping state and pay-type codes to string resources.
 */
package com.jalvirix.ui.activity.recharge;

import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.jalvirix.R;
import com.jalvirix.common.helper.Logger;
import com.jalvirix.common.utils.JsonUtils;
import com.jalvirix.common.utils.StatusBarUtils;
import com.jalvirix.common.config.ApiConstants;
import com.jalvirix.net.ApiCallbacks;
import com.jalvirix.net.ApiRequest;
import com.jalvirix.net.RequestBuilder;
import com.jalvirix.entities.AppContext;
import com.jalvirix.ui.base.BaseActivity;
import com.jalvirix.ui.view.ToastUtils;

import okhttp3.Call;
import okhttp3.Response;

import java.io.IOException;

import org.json.JSONObject;

/**
 * 充值详情
 */
public class RecharkInfoActivity extends BaseActivity implements ApiCallbacks.ResponseCallback {

	/**
	 * Tag passed to Logger.debug.
	 */
	private static final String TAG = "RecharkInfoActivity";

	/**
	 * Key under which the detail request is registered with addRequest.
	 */
	private static final String DETAIL_URL = ApiConstants.RECHARGE_INFO;

	private TextView amountView;
	private TextView hospitalView;
	private TextView nameView;
	private TextView cardNumView;
	private TextView statusView;
	private TextView timeView;
	private TextView tradeOrderView;
	private TextView rechargeWayView;

	/**
	 * Set by onResponse and read in the task posted by showDetail. It is null when the response
	 * status is not "0".
	 */
	private RechargeInfo info;
	private String orderNo;// 订单号

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A user who is not logged in leaves before any layout is set or request is sent.
		if (!isLoggedIn()) {
			finish();
			return;
		}
		setContentView(R.layout.activity_rechargeinfo);
		// Views are looked up before loadDetail, because showDetail writes to them when the
		// response arrives.
		initViews();
		readOrderNo();
		attachCallback(this);
		loadDetail();
		StatusBarUtils.initStatusBar(this);
	}

	public void initViews() {
		amountView = (TextView) findViewById(R.id.tv_amount);
		hospitalView = (TextView) findViewById(R.id.tv_hospital);
		nameView = (TextView) findViewById(R.id.tv_name);
		cardNumView = (TextView) findViewById(R.id.tv_card_num);
		statusView = (TextView) findViewById(R.id.tv_status);
		timeView = (TextView) findViewById(R.id.tv_time);
		tradeOrderView = (TextView) findViewById(R.id.tv_trade_order);
		rechargeWayView = (TextView) findViewById(R.id.tv_recharge_way);
	}

	public void readOrderNo() {
		orderNo = getIntent().getStringExtra("bsOrderNo");
	}

	/**
	 * Shows the loading dialog and requests details for orderNo. The result arrives in onResponse
	 * or onFailure.
	 */
	public void loadDetail() {
		showLoadingDialog(this);
		Call call = ((ApiRequest) new RequestBuilder<>().create(RequestBuilder.RequestType.PATIENTCARD)).getRechargeInfo(this,AppContext.getInstance().hospital.pkregHospitalId, orderNo, this);
		addRequest(DETAIL_URL, call);
	}

	/**
	 * If info is null, every view keeps its layout text.
	 */
	public void showDetail() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (info != null) {
					amountView.setText(info.amount);
					hospitalView.setText(info.hospitalName);
					nameView.setText(info.ownerName);
					cardNumView.setText(info.medicalCard);
					// "1".equals(...) does not throw when state is missing. Codes other than "1"
					// and "2" leave statusView unchanged.
					if ("1".equals(info.state)) {
						statusView.setText(getString(R.string.success));
					} else if ("2".equals(info.state)) {
						statusView.setText(getString(R.string.failuer));
					}
					timeView.setText(info.lastTime);
					tradeOrderView.setText(info.orderNo);
					// Pay type "2" shows the Alipay string and "3" the WeChat string. Other codes
					// leave rechargeWayView unchanged.
					if ("2".equals(info.payType)) {
						rechargeWayView.setText(getString(R.string.alipay));
					} else if ("3".equals(info.payType)) {
						rechargeWayView.setText(getString(R.string.wechat));
					}
				}
			}
		});
	}

	@Override
	public void onFailure(Call call, IOException e) {
		hideLoadingDialog();
		// A network failure only shows a toast. No retry is made and no views are changed.
		ToastUtils.show(this, "获取充值详情失败", Toast.LENGTH_SHORT);
	}

	@Override
	public void onResponse(Call call, Response response) throws IOException {
		hideLoadingDialog();
		String json = response.body().string();
		Logger.debug(TAG, " onResponse : " + json);
		// This uses the same error handling as the record list: handleErrorResponse first, then
		// the body's "msg" as a toast.
		if (!response.isSuccessful() || !JsonUtils.isSuccess(json)) {
			if (!handleErrorResponse(json)) {
				JSONObject jsonObject = JsonUtils.parse(json);
				ToastUtils.show(this, jsonObject != null ? jsonObject.optString("msg") : "", Toast.LENGTH_SHORT);
			}
			return;
		}
		info = parseDetail(json);
		showDetail();
	}

	public RechargeInfo parseDetail(String jsonStr) {
		RechargeInfo info = null;
		JSONObject jsonObject = JsonUtils.parse(jsonStr);
		if (jsonObject.optString("status").equals("0")) { // 服务器返回状态status=0为成功
			// "data" is taken as a string and parsed again by Gson into RechargeInfo.
			String data = jsonObject.optString("data");
			Gson gson = new Gson();
			info = gson.fromJson(data, RechargeInfo.class);
		}
		return info;
	}

	/**
	 * Detail of one order, which Gson fills from the "bs"-prefixed keys of the "data" object.
	 */
	static class RechargeInfo {

		@SerializedName("bsAmount") String amount;
		@SerializedName("bsBizType") String bizType;
		@SerializedName("bsHospitalName") String hospitalName;
		@SerializedName("bsOwnerName") String ownerName;
		@SerializedName("bsMedicalCard") String medicalCard;
		@SerializedName("bsState") String state;
		@SerializedName("bsLastTime") String lastTime;
		@SerializedName("bsOrderNo") String orderNo;
		@SerializedName("bsPayType") String payType;

	}

}
