/*
 * Shows the details of one registration order, looked up by the order number passed in as the
 * "orderNo" extra. initViews binds the views and calls readOrderNo, and onCreate then passes that
 * number to loadRegisterDetail. A successful response with status "0" posts a runnable that fills
 * the views, maps the numeric pay and registration codes to labels, and sums the fees. Other
 * statuses go to handleErrorResponse. The hospital notice from the response is kept for the notice
 * button, and cancel returns RESULT_OK to the caller.
 */
package com.jalvirix.ui.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvirix.R;
import com.jalvirix.common.helper.Logger;
import com.jalvirix.common.utils.JsonUtils;
import com.jalvirix.net.ApiCallbacks;
import com.jalvirix.net.ApiClient;
import com.jalvirix.net.RequestBuilder;
import com.jalvirix.net.RequestBuilder.RequestType;
import com.jalvirix.ui.base.BaseActivity;
import com.jalvirix.ui.view.ToastUtils;

import okhttp3.Call;
import okhttp3.Response;

import java.io.IOException;

import org.json.JSONObject;

/**
 * 缴费挂号详情
 */
public class PayRegisterActivity extends BaseActivity implements View.OnClickListener {
    private final static String TAG = "PayRegisterActivity";
    private ApiClient httpClient = (ApiClient) new RequestBuilder<>().setType(RequestType.NONE);
    private String orderNo;
    private String[] slotNames;

    private String[] slotIds;
    private String extraInfo;
    /**
     * Set only from a successful detail response and passed to the notice screen, so it is null if
     * the notice is opened before the response arrives.
     */
    private String hospitalNotice;

    private TextView orderNumView;
    private TextView nameView;
    private TextView attendanceCardView;
    private TextView hospitalNameView;
    private TextView departmentNameView;
    private TextView regDateView;
    private TextView regTimeView;
    private TextView doctorNameView;
    private TextView doctorRankView;
    private TextView expertFlagView;
    private TextView clinicFeeView;   //  门诊费
    private TextView expertFeeView;
    private TextView registerFeeView;
    private TextView totalFeeView;
    private TextView statusView;
    private TextView payStatusView;
    private TextView remarkView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payregister);
        // initViews also reads orderNo, so it must run before loadRegisterDetail. Otherwise the
        // request would be sent with a null order number.
        initViews();
        // 先读取orderNo
        loadRegisterDetail(orderNo);
    }

    private void initViews() {
        orderNumView = (TextView) findViewById(R.id.register_ordernum);
        nameView = (TextView) findViewById(R.id.edt_name);
        attendanceCardView = (TextView) findViewById(R.id.edt_chooseAttendanceCard);
        hospitalNameView = (TextView) findViewById(R.id.tv_hospitalName);
        departmentNameView = (TextView) findViewById(R.id.tv_departmentName);
        regDateView = (TextView) findViewById(R.id.tv_regDate);
        regTimeView = (TextView) findViewById(R.id.tv_regTime);
        doctorNameView = (TextView) findViewById(R.id.tv_doctorName);
        doctorRankView = (TextView) findViewById(R.id.tv_doctorRank);
        expertFlagView = (TextView) findViewById(R.id.tv_isExpert);

        clinicFeeView = (TextView) findViewById(R.id.menzhenpay);
        expertFeeView = (TextView) findViewById(R.id.zhuanjiapay);
        registerFeeView = (TextView) findViewById(R.id.guahaopay);

        statusView = (TextView) findViewById(R.id.edt_status);
        payStatusView = (TextView) findViewById(R.id.pay_status);
        remarkView = (TextView) findViewById(R.id.remark);

        totalFeeView = (TextView) findViewById(R.id.sum_free);

        findViewById(R.id.tv_cancel).setOnClickListener(this);
        // The order number is read here, between setting the two click listeners, so it is
        // available as soon as initViews returns.
        readOrderNo();
        findViewById(R.id.tv_bookingRegisterNotice).setOnClickListener(this);
    }

    public void readOrderNo() {
        // The value is null when the launching intent carries no "orderNo" extra.
        orderNo = getIntent().getStringExtra("orderNo");
    }

    /**
     * 查询挂号详情
     *
     * @param orderNo 订单号
     */
    public void loadRegisterDetail(String orderNo) {
        showLoadingDialog(PayRegisterActivity.this);
        // Both callbacks hide the loading dialog, and a failure is only logged, leaving the views
        // at their layout defaults.
        httpClient.requestRegisterDetail(PayRegisterActivity.this, orderNo, new ApiCallbacks.ResponseCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                hideLoadingDialog();
                Logger.info(TAG, "查询挂号详情失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                hideLoadingDialog();
                final String responseBody = response.body().string();
                Logger.info(TAG, " 挂号详情成功 " + responseBody);
                // If the HTTP status or JsonUtils.isSuccess fails, nothing is shown and no error
                // message appears.
                if (response.isSuccessful() && JsonUtils.isSuccess(responseBody)) {
                    try {

                        final JSONObject root = new JSONObject(responseBody);
                        // getString throws JSONException when "status" is missing, and the outer
                        // catch handles it, so no views change.
                        if (root.getString("status").equals("0")) {
                            // root is final so the posted runnable can read it. All view updates
                            // happen inside this runnable.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    JSONObject data = root.optJSONObject("data");
                                    // Without a "data" object the runnable returns early, and
                                    // every view keeps its layout text.
                                    if (data==null) {
                                        return;
                                    }
                                    String id = data.optString("id");
                                    String bsOrderNo = data.optString("bsOrderNo");
                                    String bsRegisterFee = data.optString("bsRegisterFee");
                                    String bsClinicFee = data.optString("bsClinicFee");

                                    // optInt yields 0 when the key is missing or is not a number.
                                    // A pay status of 0 matches no branch below, so payStatusView
                                    // keeps its layout text.
                                    int bsPayStatus = data.optInt("bsPayStatus");
                                    String bsRegDate = data.optString("bsRegDate");
                                    String bsIsExpert = data.optString("bsIsExpert");
                                    // A missing or non-numeric bsStatus also becomes 0, which the
                                    // chain below shows as registered (已挂号).
                                    int bsStatus = data.optInt("bsStatus");
                                    String bsPayType = data.optString("bsPayType");  // 支付方式
                                    String bsDoctorName = data.optString("bsDoctorName");
                                    String bsExpertFee = data.optString("bsExpertFee");
                                    String bsRegTime = data.optString("bsRegTime");
                                    String bsReserveId = data.optString("bsReserveId");  // 预约ID
                                    String bsRealName = data.optString("bsRealName");
                                    String bsHospital = data.optString("bsHospital");
                                    String bsHospitalDeptName = data.optString("bsHospitalDeptName");
                                    String bsQueueNo = data.optString("bsQueueNo");
                                    String bsDoctorRank = data.optString("bsDoctorRank");
                                    // This local shadows the field of the same name, which is why
                                    // the field is assigned explicitly through
                                    // PayRegisterActivity.this further down.
                                    String hospitalNotice = data.optString("hospitalNotice");
                                    String doctorNotice = data.optString(" doctorNotice");
                                    String remark = data.optString("remark");

                                    // Pay status codes 1 to 8 each map to one label. Any other
                                    // value leaves the previous text in place.
                                    if (bsPayStatus == 1) {
                                        payStatusView.setText("待付款");
                                    } else if (bsPayStatus == 2) {
                                        payStatusView.setText("异常");
                                    } else if (bsPayStatus == 3) {
                                        payStatusView.setText("已关闭");
                                    } else if (bsPayStatus == 4) {
                                        payStatusView.setText("已付款");
                                    } else if (bsPayStatus == 5) {
                                        payStatusView.setText("已退款");
                                    } else if (bsPayStatus == 6) {
                                        payStatusView.setText("退款失败");
                                    } else if (bsPayStatus == 7) {
                                        payStatusView.setText("缴费失败");
                                    } else if (bsPayStatus == 8) {
                                        payStatusView.setText("缴费成功");
                                    }
                                    PayRegisterActivity.this.hospitalNotice = hospitalNotice;
                                    // The order number view shows bsReserveId, and the attendance
                                    // card view shows bsQueueNo, not the card number.
                                    orderNumView.setText(bsReserveId);
                                    nameView.setText(bsRealName);
                                    attendanceCardView.setText(bsQueueNo);
                                    hospitalNameView.setText(bsHospital);
                                    departmentNameView.setText(bsHospitalDeptName);
                                    regDateView.setText(bsRegDate);
                                    regTimeView.setText(bsRegTime);
                                    doctorNameView.setText(bsDoctorName);
                                    doctorRankView.setText(bsDoctorRank);

                                    // Registration status codes 0 to 7 each map to one label.
                                    // Codes 6 and 7 also take an extra step below.
                                    if (bsStatus == 0) {
                                        statusView.setText("已挂号");
                                    } else if (bsStatus == 1) {
                                        statusView.setText("已退号");
                                    } else if (bsStatus == 2) {
                                        statusView.setText("爽约");
                                    } else if (bsStatus == 3) {
                                        statusView.setText("已就诊");
                                    } else if (bsStatus == 4) {
                                        statusView.setText("已取号");
                                    } else if (bsStatus == 5) {
                                        statusView.setText("停诊");
                                    }else if (bsStatus==6)  {
                                        statusView.setText("处理中");
                                        // Status 6 (processing) also shows a toast that points the
                                        // user to the registration list.
                                        ToastUtils.show(PayRegisterActivity.this, "请进入我的挂号查看状态", Toast.LENGTH_SHORT);
                                    }
                                    else if (bsStatus==7)   {
                                        statusView.setText("挂号失败");
                                        // Status 7 (failed) is the only case that shows the remark
                                        // view, with the remark prefixed by 备注：.
                                        remarkView.setText("备注：" + remark);
                                        remarkView.setVisibility(View.VISIBLE);
                                    }
                                    // Only the exact string "true" counts as an expert clinic. A
                                    // missing key gives an empty string and so shows the general
                                    // clinic label.
                                    expertFlagView.setText(bsIsExpert.equals("true") ? "专家门诊" : "普通门诊");
                                    clinicFeeView.setText(bsClinicFee);
                                    expertFeeView.setText(bsExpertFee);
                                    registerFeeView.setText(bsRegisterFee);
                                    try {
                                        // The total is clinic fee + expert fee + registration fee.
                                        // For example, "10", "5.5" and "2" give 17.5, shown as
                                        // "17.5". An empty or non-numeric fee throws
                                        // NumberFormatException and leaves totalFeeView unchanged.
                                        double equalsFee = Double.parseDouble(bsClinicFee) + Double.parseDouble(bsExpertFee);
                                        final double sumFree = Double.valueOf(bsRegisterFee) + equalsFee;
                                        totalFeeView.setText(sumFree + "");
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else if (!handleErrorResponse(responseBody)) {
                            // This runs for any status other than "0" when handleErrorResponse
                            // returns false. getString("msg") throws if the key is missing, and
                            // that exception is caught below.
                            showMessage(PayRegisterActivity.this, root.getString("msg"), true);
                        }
                    } catch (Exception e) {
                        // Parsing errors are only printed, so the screen stays at its layout
                        // defaults.
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // 【挂号须知】      将医院须知传递给挂号须知activity
        if (v.getId() == R.id.tv_bookingRegisterNotice) {
            // The "hospitalnotice" extra carries the notice stored from the last successful detail
            // response, or null if none has arrived.
            Intent registerNotice = new Intent(PayRegisterActivity.this, BookingRegisterGuildlineActivity.class);
            registerNotice.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            registerNotice.putExtra("hospitalnotice", hospitalNotice);
            startActivity(registerNotice);
        }
        // 【取消】
        else if (v.getId()==R.id.tv_cancel)   {
            // Cancelling reports RESULT_OK to the caller before closing, so the caller cannot tell
            // it apart from any other result this screen might set.
            setResult(RESULT_OK);
            finish();
        }
    }
}
