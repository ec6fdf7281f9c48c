/*
 * Runs a card recharge in two steps. submit has the server create the order and then pays it with
 * PayHelper's Alipay or WeChat helper, and queryStatus later asks whether an order was paid. Both
 * replies go through the inner Answer, which turns them into listener calls. Each listener call is
 * posted to the main looper, while parsing and the blocking Alipay payment stay on OkHttp's worker
 * thread.
 */
package com.jalvirix.net;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.jalvirix.common.config.AppConstants;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import static com.jalvirix.net.HttpHelper.params;
import static com.jalvirix.net.HttpHelper.post;

/**
 * 就诊卡充值 through Alipay (payWay 2) or WeChat (payWay 3): the server makes the recharge order,
 * the pay SDK (see PayHelper) takes the payment. The listener is called on the UI thread.
 */
public class PayCallbacks {

    public static final String PAY_SUCCESS = "pay_success";
    public static final String PAY_FAILED = "pay_failed";
    public static final String PAY_ORDER_NO = "pay_order_no";

    public interface PayResultListener {
        /** the payment was not made (code: the pay channel's answer) */
        void onCancel(String code);

        /** the request did not reach the server */
        void onNetworkError(String code);

        /** msg: PAY_ORDER_NO (result has "orderNo"), PAY_SUCCESS or PAY_FAILED */
        void onPayResult(String msg, Map<String, String> result);

        /** the server refused (code: its status, msg: its message) */
        void onPayError(String code, Map<String, String> result, String msg);
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Activity activity;
    private final PayResultListener listener;
    private final int payWay;

    public PayCallbacks(Activity activity, PayResultListener listener, int payWay) {
        this.activity = activity;
        this.listener = listener;
        this.payWay = payWay;
    }

    /** Makes the recharge order and pays it through the channel of payWay. */
    public void submit(String amount, String familyId, String cardNo, String hospitalName, String hospitalCode,
                       String patientUid, String hospitalId, String familyName, String orderType, String payChannel) {
        post(AppConstants.URL_RECHARGE_ORDER, params("amount", amount, "fid", familyId, "cardno", cardNo,
                "hospitalname", hospitalName, "hospitalcode", hospitalCode, "patientuid", patientUid,
                "hospitalid", hospitalId, "name", familyName, "ordertype", orderType, "paychannel", payChannel),
                new Answer() {
                    @Override
                    void onData(JSONObject data) {
                        // The order number is reported as PAY_ORDER_NO before paying, so the
                        // caller holds it even when the payment is then cancelled.
                        Map<String, String> result = params("orderNo", data.optString("orderNo"));
                        result(PAY_ORDER_NO, result);
                        // Only 2 means Alipay; any other payWay takes the WeChat branch.
                        if (payWay == 2) {
                            // This blocks until Alipay returns, which is possible here because
                            // onData runs on OkHttp's thread. Any status other than "9000",
                            // including "" when none was found, is reported as a cancel carrying
                            // that status.
                            String status = PayHelper.alipay(activity, data.optString("payInfo"));
                            if (PayHelper.ALIPAY_PAID.equals(status)) {
                                result(PAY_SUCCESS, result);
                            } else {
                                cancel(status);
                            }
                        } else if (!PayHelper.wechat(activity, data)) {
                            cancel("-1");
                        }
                    }
                });
    }

    /** Asks the server whether the order was paid: PAY_SUCCESS or PAY_FAILED. */
    public void queryStatus(String orderNo, int type) {
        post(AppConstants.URL_RECHARGE_QUERY, params("orderno", orderNo, "type", String.valueOf(type)), new Answer() {
            @Override
            void onData(JSONObject data) {
                // Only "paid" equal to "1" is a success. A missing field or any other value gives
                // PAY_FAILED.
                result("1".equals(data.optString("paid")) ? PAY_SUCCESS : PAY_FAILED,
                        params("orderNo", data.optString("orderNo")));
            }
        });
    }

    private abstract class Answer implements ApiCallbacks.ResponseCallback {

        abstract void onData(JSONObject data);

        @Override
        public void onFailure(Call call, final IOException e) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    // A null exception message reaches the listener as the text "null".
                    listener.onNetworkError(String.valueOf(e.getMessage()));
                }
            });
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            String body = response.body().string();
            JSONObject json;
            try {
                json = new JSONObject(body);
            } catch (JSONException e) {
                // A body that is not JSON is reported as a server refusal with an empty code and
                // an empty message.
                error("", "");
                return;
            }
            // Success needs both an HTTP 2xx and status "0". A missing data object becomes an
            // empty one, so onData reads "" for every field.
            if (response.isSuccessful() && "0".equals(json.optString("status"))) {
                JSONObject data = json.optJSONObject("data");
                onData(data == null ? new JSONObject() : data);
            } else {
                // The listener always gets an empty result map here; only the status and msg carry
                // the reason.
                error(json.optString("status"), json.optString("msg"));
            }
        }

        void result(final String msg, final Map<String, String> result) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    listener.onPayResult(msg, result);
                }
            });
        }

        void cancel(final String code) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    listener.onCancel(code);
                }
            });
        }

        void error(final String code, final String msg) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    listener.onPayError(code, new HashMap<String, String>(), msg);
                }
            });
        }
    }
}
