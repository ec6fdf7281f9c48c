/*
 * Runs the screen that pays a same-day registration fee and creates the order. onCreate reads the
 * patient and registration fields from the Intent, then asks the server for the card balance and
 * the enabled payment channels; that reply sets payMode and the amounts. The confirm button then
 * either submits a card-balance payment through apiClient or hands the same fields to a PayHelper
 * for Alipay or WeChat. Each success path fills orderInfo and opens TodayOrderDetailActivity; when
 * that screen returns RESULT_OK, this one finishes with RESULT_OK as well.
 */
package com.jalvirix.ui.activity.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvirix.R;
import com.jalvirix.common.helper.Logger;
import com.jalvirix.common.core.EventBus;
import com.jalvirix.common.helper.NetworkUtils;
import com.jalvirix.common.utils.StatusBarUtils;
import com.jalvirix.common.utils.JsonUtils;
import com.jalvirix.dao.FamilyDao;
import com.jalvirix.entities.AppContext;
import com.jalvirix.entities.FamilyMember;
import com.jalvirix.listener.PayResultListener;
import com.jalvirix.net.ApiService;
import com.jalvirix.net.ApiCallbacks;
import com.jalvirix.net.PayHelper;
import com.jalvirix.net.ServiceBuilder;
import com.jalvirix.ui.base.BaseActivity;
import com.jalvirix.ui.view.ToastUtils;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p>Description:支付挂号费,生成订单</p>
 */
public class TodayRegistrationActivity extends BaseActivity implements View.OnClickListener, PayResultListener, PayHelper.PayListener {
    private static final String TAG = "TodayRegistrationActivity";
    private RelativeLayout alipayLayout, wechatLayout;
    private TextView payMoneyView, attendancePayView, alsoNeedPayView;

    private LinearLayout payWayLayout;

    private Button confirmButton;
    private ImageView alipayCheck, wechatCheck;
    /**
     * Registration fields passed in by the caller. Indexes 1, 2, 6, 7 and 13 are read, so the
     * array must have at least 14 entries.
     */
    private String[] params;
    private String cardType, attendanceCard, surname, birthDate, givenName;
    private String reserveRemark, hospitalCode, cardNo, patientName, patientIdCard, orderType, payChannel;

    /**
     * paySum is the fee and enableBalance the spendable card balance. paidAmount is the full fee
     * sent to the server, and remainAmount is the part not covered by the balance, charged through
     * Alipay or WeChat.
     */
    private BigDecimal paySum, enableBalance, allBalance, paidAmount, remainAmount;
    //支付方式：1为就诊卡余额支付；2为支付宝支付；3为微信支付
    private int payMode;

    private String hospitalId = "";//院区ID

    /**
     * Shared client for every request on this screen: pay info, card payment and order detail.
     */
    private ApiService apiClient = (ApiService) new ServiceBuilder<>().create(ServiceBuilder.Level.NONE);

    private String tradeOrderNo;//用于微信支付后查询订单详情

    private int familyId;
    private String familyIdText;

    private String orgCode = "";

    /**
     * Tags the detail-screen launch so that onActivityResult can tell its result apart from any
     * other.
     */
    protected static final int requestCode = 101;

    /**
     * Fourteen order fields, filled in a fixed key order by both the card-pay and the order-detail
     * responses and handed to the detail screen as the "info" extra.
     */
    private String[] orderInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a login there is no patient to register, so the screen closes before any layout
        // or request is made.
        if (!isLoggedIn()) {
            finish();
            return;
        }
        setContentView(R.layout.activity_todayregistertion);
        // Views must exist before initData and initPaySum run, because showPaySum and the query
        // callbacks write into them.
        initViews();
        initData();
        StatusBarUtils.initStatusBar(this);
        initPaySum();
        // orgCode and hospitalId are set in initData, so this request has to come after it. It is
        // sent as hospital code, card number and hospital-area ID.
        queryPayInfo(orgCode, attendanceCard, hospitalId);
        // A PayHelper query is started here, and onDestroy cancels it with the same built params.
        bindPayService();
        registerEventBus();
    }

    private void initData() {
        attendanceCard = getIntent().getStringExtra("attendancecard");
        // Falls back to family ID 1 when the caller passes no "fid". This ID is used both for the
        // local lookup and as the familyId text sent to the server.
        familyId = getIntent().getIntExtra("fid", 1);
        // The family member's name and ID card number, not the name in params, are sent as the
        // patient identity.
        FamilyMember family = FamilyDao.query(this, "familyid=" + familyId, null, false);
        params = getIntent().getStringArrayExtra("params");
        familyIdText = String.valueOf(familyId);
        cardType = params[2];
        // params[7] holds the full name: the first character becomes surname and the rest
        // givenName. For example, "ABC" gives "A" and "BC". An empty name throws here.
        surname = params[7].substring(0, 1);
        // Slashes in the birth date become dashes, so "1990/01/02" is sent as "1990-01-02".
        birthDate = params[6].replaceAll("[/]", "-");
        givenName = params[7].substring(1, params[7].length());
        reserveRemark = params[13];
        cardNo = attendanceCard;
        patientName = family.name;
        patientIdCard = family.idCard;
        // The order type is always "1" on this screen.
        orderType = String.valueOf(1);
        orgCode = AppContext.getInstance().hospital.code;
        // The hospital code is taken from the current hospital in AppContext, not from the Intent,
        // so it follows whichever hospital is selected app-wide.
        hospitalCode = orgCode;
        hospitalId = AppContext.getInstance().hospital.pkregHospitalId;
    }

    public void initViews() {
        // Allocated here, before any response can write into it, with one slot for each of the
        // fourteen order keys.
        orderInfo = new String[14];
        alipayLayout = (RelativeLayout) findViewById(R.id.zhifubao_pay);
        wechatLayout = (RelativeLayout) findViewById(R.id.weixin_pay);
        attendancePayView = (TextView) findViewById(R.id.attendencepay);
        alsoNeedPayView = (TextView) findViewById(R.id.alsoneedpay);

        payMoneyView = (TextView) findViewById(R.id.pay_money);
        payWayLayout = (LinearLayout) findViewById(R.id.zhifuway);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
        alipayCheck = (ImageView) findViewById(R.id.zhifubao_gou);
        wechatCheck = (ImageView) findViewById(R.id.weixin_gou);

        confirmButton.setOnClickListener(this);
        alipayLayout.setOnClickListener(this);
        wechatLayout.setOnClickListener(this);
    }

    public void initPaySum() {
        // The fee comes in as a double and defaults to 0.00. BigDecimal.valueOf keeps its shortest
        // decimal form, so 25.5 is shown as "25.5", not as a long binary expansion.
        paySum = BigDecimal.valueOf(getIntent().getDoubleExtra("pay_sum", 0.00));
        showPaySum();
    }

    public void showPaySum() {
        // The text is set through handler2 rather than directly.
        handler2.post(new Runnable() {
            @Override
            public void run() {
                payMoneyView.setText("" + String.valueOf(paySum));
            }
        });
    }

    //上传就诊卡支付参数，生成订单
    private void submitRegistration(String familyId, String cardType, String surname, String birthDate, String givenName, final BigDecimal amount, String cardAddress,
                                    String hospitalCode, String cardNo, String hpCode, String patientName, String patientIdCard, String orderType, String payChannel, String affirmSign) {
        // The amount goes to the server as its plain decimal string, and the fifteenth argument is
        // passed as the confirmation flag.
        apiClient.submitCardPay(this, familyId, cardType, surname, birthDate, givenName, String.valueOf(amount), cardAddress, hospitalCode, cardNo, hpCode, patientName, patientIdCard, orderType, payChannel, affirmSign,
                new ApiCallbacks.ResponseCallback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Both callbacks close the loading dialog first, so the dialog opened in
                        // onClick never stays on screen.
                        hideLoadingDialog();
                        handler2.post(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.show(TodayRegistrationActivity.this, "就诊卡支付失败", 0);
                                // The button is turned back on with retry text, so the user can
                                // submit again after a network failure.
                                confirmButton.setEnabled(true);
                                confirmButton.setText("重新支付");
                            }
                        });

                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        hideLoadingDialog();
                        // The body can be read only once, so it is kept in result and used both
                        // for logging and for parsing.
                        final String result = response.body().string();
                        Logger.info(TAG, " 就诊卡支付成功 " + result);
                        // Both the HTTP status and the app-level success check must pass.
                        // Otherwise handleErrorResponse gets the body first, and only if it
                        // declines is the server "msg" shown.
                        if (response.isSuccessful() && JsonUtils.isSuccess(result)) {
                            try {
                                JSONObject root = new JSONObject(result);
                                String resultCode = root.getString("status");
                                // The order fields are filled only when status is "0". Any other
                                // status, or any parse error, leaves the screen as it is.
                                if (resultCode.equals("0")) {
                                    JSONObject data = root.optJSONObject("data");
                                    orderInfo[0] = data.optString("doctorRank");
                                    orderInfo[1] = data.optString("realName");
                                    orderInfo[2] = data.optString("doctorName");
                                    orderInfo[3] = data.optString("regTime");
                                    orderInfo[4] = data.optString("orderNo");
                                    orderInfo[5] = data.optString("reserveId");
                                    orderInfo[6] = data.optString("regDate");
                                    orderInfo[7] = data.optString("hospitalName");
                                    orderInfo[8] = data.optString("hospitalDeptName");
                                    orderInfo[9] = data.optString("queueNo");
                                    orderInfo[10] = data.optString("dotcorPhoto");
                                    orderInfo[11] = data.optString("doctorSpecialty");
                                    orderInfo[12] = data.optString("hospitalNotice");
                                    orderInfo[13] = data.optString("doctorNotice");
                                    handler2.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Shows the balance left after the charge. For
                                            // example, 60.00 available and 50.00 paid gives 10.00.
                                            // This relies on enableBalance having been set by
                                            // queryPayInfo.
                                            BigDecimal newEnableBalance = enableBalance.subtract(amount);
                                            attendancePayView.setText(String.valueOf(newEnableBalance));
                                        }
                                    });
                                    // openOrderDetail is called straight from the callback, after
                                    // orderInfo has been fully written.
                                    openOrderDetail();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            if (!handleErrorResponse(result)) {
                                JSONObject object = JsonUtils.parse(result);
                                String msg = object.optString("msg");
                                showMessage(TodayRegistrationActivity.this, msg, true);
                            }
                        }
                    }
                });
    }

    //打开预约订单详情页
    private void openOrderDetail() {
        Intent intent = new Intent(this, TodayOrderDetailActivity.class);
        // SINGLE_TOP keeps a repeat launch from stacking a second detail screen when the detail
        // screen is already on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("info", orderInfo);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK from the detail screen closes this payment screen and passes RESULT_OK
        // on to its caller. A back press from the detail screen leaves this screen open.
        if (requestCode == TodayRegistrationActivity.requestCode && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    //请求获取支付信息和就诊卡余额
    private void queryPayInfo(String hospitalCode, String cardNo, String hpCode) {
        // The dialog opened here is closed in both callbacks.
        showLoadingDialog(this);
        apiClient.getPayInfo(this, hospitalCode, cardNo, hpCode, new ApiCallbacks.ResponseCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ToastUtils.show(TodayRegistrationActivity.this, "请求获取支付信息和就诊卡余额失败", 0);
                hideLoadingDialog();
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                hideLoadingDialog();
                final String result = response.body().string();
                Logger.info(TAG, " 请求获取支付信息和就诊卡余额成功 " + result);
                if (response.isSuccessful() && JsonUtils.isSuccess(result)) {
                    try {
                        JSONObject root = new JSONObject(result);
                        String resultCode = root.getString("status");
                        if (resultCode.equals("0")) {
                            JSONObject data = root.optJSONObject("data");
                            // Both balances are read as doubles; a missing key yields NaN, which
                            // BigDecimal.valueOf rejects, and the catch then swallows it.
                            enableBalance = BigDecimal.valueOf(data.optDouble("enablebalance"));
                            allBalance = BigDecimal.valueOf(data.optDouble("allbalance"));
                            // Each entry has a "paymentCode" ("alipay" or "wechatpay") and a
                            // numeric "state" in which 1 means enabled. Any other code is ignored.
                            final JSONArray payInfoArray = data.optJSONArray("payInfo");
                            handler2.post(new Runnable() {
                                @Override
                                public void run() {
                                    attendancePayView.setText(String.valueOf(enableBalance));
                                    for (int i = 0; i < payInfoArray.length(); i++) {
                                        JSONObject paymentObject = payInfoArray.optJSONObject(i);
                                        String paymentCode = paymentObject.optString("paymentCode");
                                        String strState = paymentObject.optString("state");
                                        // Reset on every entry: 1 means Alipay is enabled, and 2
                                        // means it is disabled, so WeChat should take the check
                                        // mark.
                                        int islegal = 0;
                                        // When the balance covers the fee, the channel selector is
                                        // hidden and the card pays in full. For example, a balance
                                        // of 60 and a fee of 50 shows "0" still to pay.
                                        if (enableBalance.compareTo(paySum) >= 0) {
                                            payWayLayout.setVisibility(View.GONE);
                                            alsoNeedPayView.setText("0");
                                            payMode = 1;
                                            paidAmount = paySum;
                                        } else {
                                            paidAmount = paySum;
                                            payWayLayout.setVisibility(View.VISIBLE);
                                            // The shortfall is charged online. For example, a fee
                                            // of 50 with a balance of 30 shows 20 still to pay,
                                            // while paidAmount stays at the full 50.
                                            remainAmount = paySum.subtract(enableBalance);
                                            alsoNeedPayView.setText(String.valueOf(remainAmount));
                                        }
                                        if (paymentCode.equals("alipay")) {
                                            // A non-numeric state throws NumberFormatException
                                            // here. The exception leaves run(), which has no catch
                                            // of its own.
                                            int state = Integer.parseInt(strState);
                                            if (state == 1) {
                                                alipayLayout.setVisibility(View.VISIBLE);
                                                alipayCheck.setVisibility(View.VISIBLE);
                                                wechatCheck.setVisibility(View.INVISIBLE);
                                                // An enabled Alipay becomes the default choice and
                                                // gets the check mark.
                                                payMode = 2;
                                                islegal = 1;
                                            } else {
                                                alipayLayout.setVisibility(View.GONE);
                                                islegal = 2;
                                            }
                                        }
                                        if (paymentCode.equals("wechatpay")) {
                                            int state = Integer.parseInt(strState);
                                            if (state == 1) {
                                                wechatLayout.setVisibility(View.VISIBLE);
                                                // 支付宝不可用时切换为微信打钩
                                                if (islegal == 2) {
                                                    wechatCheck.setVisibility(View.VISIBLE);
                                                    alipayCheck.setVisibility(View.INVISIBLE);
                                                    payMode = 3;
                                                }
                                            } else {
                                                // A disabled WeChat channel is removed from the
                                                // layout.
                                                wechatLayout.setVisibility(View.GONE);
                                            }
                                        }
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if (!handleErrorResponse(result)) {
                        JSONObject object = JsonUtils.parse(result);
                        String msg = object.optString("msg");
                        showMessage(TodayRegistrationActivity.this, msg, true);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                // payMode decides the channel: 1 is card balance (channel "4"), 2 is Alipay ("2")
                // and 3 is WeChat ("3"). With any other value the click does nothing.
                if (payMode == 1) {
                    // 就诊卡余额全额支付
                    payChannel = String.valueOf(4);
                    showLoadingDialog(this);
                    // params[1] is sent as the confirmation flag, and the hospital-area ID is sent
                    // in the hpCode position.
                    submitRegistration(familyIdText, cardType, surname, birthDate, givenName, paidAmount, reserveRemark, hospitalCode, attendanceCard, hospitalId, patientName, patientIdCard, orderType, payChannel, params[1]);
                    // The button is disabled right after the request is sent, so a second tap
                    // cannot submit a duplicate order before a result arrives.
                    confirmButton.setEnabled(false);
                } else if (payMode == 2) {
                    // 支付宝支付
                    showLoadingDialog(this);
                    payChannel = String.valueOf(2);
                    // The online amount is remainAmount, and the full fee goes as the last amount
                    // argument. PayHelper reports back through the PayListener and
                    // PayResultListener methods of this activity.
                    new PayHelper(this, this, 2).pay(String.valueOf(remainAmount), familyIdText, cardType, surname, birthDate, givenName, attendanceCard, reserveRemark, hospitalCode, patientIdCard, hospitalId, patientName, orderType, payChannel, String.valueOf(paidAmount), params[1]);
                    confirmButton.setEnabled(false);
                } else if (payMode == 3) {
                    // 微信支付
                    showLoadingDialog(this);
                    payChannel = String.valueOf(3);
                    new PayHelper(this, this, 3).pay(String.valueOf(remainAmount), familyIdText, cardType, surname, birthDate, givenName, attendanceCard, reserveRemark, hospitalCode, patientIdCard, hospitalId, patientName, orderType, payChannel, String.valueOf(paidAmount), params[1]);
                    confirmButton.setEnabled(false);
                }
                break;
            // Tapping a channel row moves the check mark, sets payMode and turns the confirm
            // button back on with fresh text, even after an earlier failure.
            case R.id.zhifubao_pay:
                alipayCheck.setVisibility(View.VISIBLE);
                wechatCheck.setVisibility(View.INVISIBLE);
                confirmButton.setText("立即支付");
                confirmButton.setEnabled(true);
                payMode = 2;
                break;
            case R.id.weixin_pay:
                wechatCheck.setVisibility(View.VISIBLE);
                alipayCheck.setVisibility(View.INVISIBLE);
                confirmButton.setText("立即支付");
                confirmButton.setEnabled(true);
                payMode = 3;
                break;
        }
    }

    //请求获取订单详情
    private void loadOrderDetail(String outTradeNo) {
        // Called after an online payment is confirmed. It fills orderInfo in the same slot order
        // as the card-pay reply, then opens the detail screen.
        showLoadingDialog(this);
        apiClient.getOrderDetail(this, outTradeNo, new ApiCallbacks.ResponseCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                hideLoadingDialog();
                Logger.error(TAG, "订单详情失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                hideLoadingDialog();
                final String result = response.body().string();
                Logger.info(TAG, " 请求获取订单详情成功 " + result);
                if (response.isSuccessful() && JsonUtils.isSuccess(result)) {
                    try {
                        JSONObject root = new JSONObject(result);
                        String resultCode = root.getString("status");
                        if (resultCode.equals("0")) {
                            JSONObject data = root.optJSONObject("data");
                            orderInfo[0] = data.optString("doctorRank");
                            orderInfo[1] = data.optString("realName");
                            orderInfo[2] = data.optString("doctorName");
                            orderInfo[3] = data.optString("regTime");
                            orderInfo[4] = data.optString("orderNo");
                            orderInfo[5] = data.optString("reserveId");
                            orderInfo[6] = data.optString("regDate");
                            orderInfo[7] = data.optString("hospitalName");
                            orderInfo[8] = data.optString("hospitalDeptName");
                            orderInfo[9] = data.optString("queueNo");
                            orderInfo[10] = data.optString("dotcorPhoto");
                            orderInfo[11] = data.optString("doctorSpecialty");
                            orderInfo[12] = data.optString("hospitalNotice");
                            orderInfo[13] = data.optString("doctorNotice");
                            openOrderDetail();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if (!handleErrorResponse(result)) {
                        JSONObject object = JsonUtils.parse(result);
                        String msg = object.optString("msg");
                        showMessage(TodayRegistrationActivity.this, msg, true);
                    }
                }
            }
        });
    }

    private void bindPayService() {
        // The 3 is the same mode value used for WeChat in onClick.
        PayHelper payCallbacks = new PayHelper(this, this, 3);
        payCallbacks.query(payCallbacks.buildParams(this));
    }

    private void unbindPayService() {
        PayHelper payCallbacks = new PayHelper(this, this, 3);
        // Built the same way as in bindPayService, so the cancel uses matching params.
        payCallbacks.cancel(payCallbacks.buildParams(this));
    }

    private void registerEventBus() {
        EventBus.getInstance().register(this);
    }

    private void unregisterEventBus() {
        EventBus.getInstance().unregister(this);
    }

    @Override
    protected void onDestroy() {
        // The pay query is cancelled and the event bus released before super.onDestroy, so no
        // payment or bus callback is aimed at this destroyed activity.
        unbindPayService();
        unregisterEventBus();
        super.onDestroy();
    }

    @Override
    public void onPayStart(String msg) {
        showLoadingDialog(this);
    }

    @Override
    public void onPaySuccess(String action, Map<String, String> result) {
        Logger.error(TAG, "支付宝支付成功" + "on sucess" + result.toString());
        // action names the stage that succeeded. Alipay needs only its paid stage, which carries
        // orderNo for the detail lookup. WeChat first returns an order, then a query result.
        if (action.contains(PayHelper.ACTION_ALIPAY_PAID)) {
            hideLoadingDialog();
            loadOrderDetail(result.get("orderNo"));
        } else if (action.contains(PayHelper.ACTION_ALIPAY_ORDER)) {
            // 无需处理
        } else if (action.contains(PayHelper.ACTION_WECHAT_ORDER)) {
            // The WeChat order number is stored because the later result callback and the detail
            // request carry no number of their own.
            tradeOrderNo = result.get("orderNo");
        } else if (action.contains(PayHelper.ACTION_WECHAT_QUERY)) {
            // The query payload is a JSON string in "data". When parsing fails, resultCode stays
            // "" and no order detail is loaded.
            hideLoadingDialog();
            String aliPayResult = result.get("data");
            String resultCode = "";
            try {
                JSONObject root = new JSONObject(aliPayResult);
                resultCode = root.optString("result_code");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Only a "SUCCESS" result_code loads the details for the order number stored at order
            // creation.
            if (resultCode.equals("SUCCESS")) {
                loadOrderDetail(tradeOrderNo);
                //微信支付成功
            }
        }
    }

    @Override
    public void onPayFailure(String action, Map<String, String> result, String code) {
        hideLoadingDialog();
        // handleErrorResponse gets the failure code first. Only if it declines is the confirm
        // button reset for a retry, and only for Alipay or WeChat mode.
        if (!handleErrorResponse(code)) {
            if (payMode == 2) {
                Logger.error(TAG, "支付宝支付失败");
                confirmButton.setEnabled(true);
                confirmButton.setText("重新支付");
            } else if (payMode == 3) {
                Logger.error(TAG, "微信支付失败");
                confirmButton.setEnabled(true);
                confirmButton.setText("重新支付");
            }
        }
    }

    @Override
    public void onPayError(String errorInfo) {
        // Only a missing network is reported; other errors are not shown to the user.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.show(this, R.string.toast_check_network, 0);
        }
    }

    @Override
    public void onWechatPayResult(String trade_status) {
        // "SUCCESS" from the WeChat client is checked against the server for the stored order, and
        // that query result comes back through onPaySuccess. "FAIL" resets the button for a retry,
        // and any other status leaves the screen unchanged.
        if (trade_status.equals("SUCCESS")) {
            new PayHelper(this, this, 3).queryPayResult(tradeOrderNo, 1);
        } else if (trade_status.equals("FAIL")) {
            hideLoadingDialog();
            confirmButton.setEnabled(true);
            confirmButton.setText("重新支付");
            showMessage(this, "支付失败", true);
        }
    }
}
