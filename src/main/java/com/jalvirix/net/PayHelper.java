/*
 * Pays a registration order. pay reports the start, has the server create the order, then pays it
 * through the Alipay SDK or hands it to WeChat. queryPayResult, query and cancel later ask about
 * or drop orders, and PayCallbacks reuses the alipay and wechat helpers. Each server reply goes
 * through the inner Answer, which parses it on OkHttp's thread and posts the listener call to the
 * main looper; only onPayStart runs directly on the caller's thread.
 */
package com.jalvirix.net;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.jalvirix.common.AppConfig;
import com.jalvirix.common.config.AppConstants;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.jalvirix.net.HttpHelper.params;
import static com.jalvirix.net.HttpHelper.post;

/**
 * 挂号支付 through Alipay (payMode 2) or WeChat (payMode 3): the server makes the order, the pay
 * SDK takes the payment. The listener is called on the UI thread.
 * Alipay's answer comes back here; WeChat's comes to WXPayEntryActivity, which posts it to
 * EventManager.
 */
public class PayHelper {

    public static final String ACTION_ALIPAY_ORDER = "alipay_order";
    public static final String ACTION_ALIPAY_PAID = "alipay_paid";
    public static final String ACTION_WECHAT_ORDER = "wechat_order";
    public static final String ACTION_WECHAT_QUERY = "wechat_query";

    public interface PayListener {
        void onPayStart(String msg);

        /** action: one of the ACTION_ constants; result holds "orderNo" (and "data" for a query) */
        void onPaySuccess(String action, Map<String, String> result);

        void onPayFailure(String action, Map<String, String> result, String code);

        /** the request did not reach the server */
        void onPayError(String errorInfo);
    }

    static final String ALIPAY_PAID = "9000";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * Captures the digits inside Alipay's result text, e.g. "resultStatus={9000};memo={}" yields
     * "9000", and empty braces yield "".
     */
    private static final Pattern ALIPAY_STATUS = Pattern.compile("resultStatus=\\{(\\d*)\\}");

    private final Activity activity;
    private final PayListener listener;
    private final int payMode;

    public PayHelper(Activity activity, PayListener listener, int payMode) {
        this.activity = activity;
        this.listener = listener;
        this.payMode = payMode;
    }

    /** Makes the order and pays it through the channel of payMode. */
    public void pay(String amount, String familyId, String cardType, String surname, String birthDate,
                    String givenName, String cardNo, String remark, String hospitalCode, String patientIdCard,
                    String hospitalId, String patientName, String orderType, String payChannel, String totalAmount,
                    String affirmSign) {
        // This call is made directly on the caller's thread, before the request, unlike the other
        // listener calls.
        listener.onPayStart("");
        // Only payMode 2 is Alipay; any other value takes the WeChat path throughout pay.
        final String orderAction = payMode == 2 ? ACTION_ALIPAY_ORDER : ACTION_WECHAT_ORDER;
        post(AppConstants.URL_PAY_ORDER, params("amount", amount, "fid", familyId, "cardtype", cardType,
                "surname", surname, "birthdate", birthDate, "givenname", givenName, "cardno", cardNo, "remark", remark,
                "hospitalcode", hospitalCode, "patientidcard", patientIdCard, "hospitalid", hospitalId,
                "patientname", patientName, "ordertype", orderType, "paychannel", payChannel,
                "totalamount", totalAmount, "affirmsign", affirmSign), new Answer(orderAction) {
            @Override
            void onData(JSONObject data) {
                Map<String, String> result = params("orderNo", data.optString("orderNo"));
                // The order number is reported first, under the order action, so the caller has it
                // before the payment outcome.
                success(orderAction, result);
                if (payMode == 2) {
                    String status = alipay(activity, data.optString("payInfo"));
                    if (ALIPAY_PAID.equals(status)) {
                        success(ACTION_ALIPAY_PAID, result);
                    } else {
                        // Any status other than "9000", including "" when the SDK's text held
                        // none, becomes a failure of ACTION_ALIPAY_PAID with that status as its
                        // code.
                        failure(ACTION_ALIPAY_PAID, result, status);
                    }
                } else if (!wechat(activity, data)) {
                    // Only a refused hand-off is reported here. A request that WeChat takes is
                    // answered later, not through this listener.
                    failure(ACTION_WECHAT_ORDER, result, "-1");
                }
            }
        });
    }

    /** Asks the server for the state of an order (answered as ACTION_WECHAT_QUERY, "data" = its data). */
    public void queryPayResult(String orderNo, int type) {
        post(AppConstants.URL_PAY_QUERY, params("orderno", orderNo, "type", String.valueOf(type)),
                new Answer(ACTION_WECHAT_QUERY) {
                    @Override
                    void onData(JSONObject data) {
                        // The whole data object travels as its JSON text under "data", for the
                        // listener to parse.
                        success(ACTION_WECHAT_QUERY, params("orderNo", data.optString("orderNo"),
                                "data", data.toString()));
                    }
                });
    }

    public Map<String, String> buildParams(Activity activity) {
        // The map holds only the pay channel, e.g. payMode 3 gives {paychannel=3}. uid and ticket
        // are added only when the map is posted.
        return params("paychannel", String.valueOf(payMode));
    }

    /** Asks the server whether an order of the signed-in user was paid meanwhile (ACTION_ALIPAY_PAID). */
    public void query(Map<String, String> fields) {
        post(AppConstants.URL_PAY_PENDING, fields, new Answer(ACTION_ALIPAY_PAID) {
            @Override
            void onData(JSONObject data) {
                // A reply whose "paid" is not "1" produces no listener call at all.
                if ("1".equals(data.optString("paid"))) {
                    success(ACTION_ALIPAY_PAID, params("orderNo", data.optString("orderNo")));
                }
            }
        });
    }

    /** Drops the signed-in user's unpaid order on the server; nobody is told. */
    public void cancel(Map<String, String> fields) {
        // A null callback is allowed because enqueue skips it, so neither success nor failure is
        // ever seen.
        post(AppConstants.URL_PAY_CANCEL, fields, null);
    }

    /** Reads the server's answer and calls the listener on the UI thread. */
    private abstract class Answer implements ApiCallbacks.ResponseCallback {
        private final String action;

        Answer(String action) {
            this.action = action;
        }

        abstract void onData(JSONObject data);

        @Override
        public void onFailure(Call call, final IOException e) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    listener.onPayError(String.valueOf(e.getMessage()));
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
                // A reply that is not JSON is a failure of this answer's action, with an empty map
                // and an empty code.
                failure(action, new HashMap<String, String>(), "");
                return;
            }
            // Success needs an HTTP 2xx and status "0". A missing data object becomes an empty
            // one, so optString yields "" for each field.
            if (response.isSuccessful() && "0".equals(json.optString("status"))) {
                JSONObject data = json.optJSONObject("data");
                onData(data == null ? new JSONObject() : data);
            } else {
                // On a refusal, the server's msg goes in the map and its status becomes the
                // failure code.
                failure(action, params("msg", json.optString("msg")), json.optString("status"));
            }
        }

        /**
         * The parameter hides the action field, so onData can report under another action than the
         * one the answer was built with, as pay does with ACTION_ALIPAY_PAID.
         */
        void success(final String action, final Map<String, String> result) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    listener.onPaySuccess(action, result);
                }
            });
        }

        void failure(final String action, final Map<String, String> result, final String code) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    listener.onPayFailure(action, result, code);
                }
            });
        }
    }

    /** Pays through the Alipay SDK (blocks: not on the UI thread); its resultStatus, "9000" = paid. */
    static String alipay(Activity activity, String payInfo) {
        // String.valueOf turns a null SDK result into "null", which does not match, so the status
        // is "" and never null.
        Matcher status = ALIPAY_STATUS.matcher(String.valueOf(new PayTask(activity).pay(payInfo, true)));
        return status.find() ? status.group(1) : "";
    }

    /** Hands the order to WeChat; false when WeChat did not take it. */
    static boolean wechat(Activity activity, JSONObject data) {
        // Each request field is read from the order data with optString, so a missing key is sent
        // as "". The same AppConfig app id is used for both the API and the request.
        IWXAPI api = WXAPIFactory.createWXAPI(activity, AppConfig.appId);
        PayReq req = new PayReq();
        req.appId = AppConfig.appId;
        req.partnerId = data.optString("partnerId");
        req.prepayId = data.optString("prepayId");
        req.packageValue = data.optString("package");
        req.nonceStr = data.optString("nonceStr");
        req.timeStamp = data.optString("timeStamp");
        req.sign = data.optString("sign");
        // sendReq reports only whether WeChat accepted the request, not whether the payment went
        // through.
        return api.sendReq(req);
    }
}
