/*
 * Builds the registration payment POST requests: payment info with the card balance, payment from
 * the card, and order detail. Each method sends its arguments as form fields and returns the
 * OkHttp Call. The raw answer goes to the ResponseCallback on OkHttp's thread.
 */
package com.jalvirix.net;

import android.content.Context;

import com.jalvirix.common.config.AppConstants;

import okhttp3.Call;

import static com.jalvirix.net.HttpHelper.params;
import static com.jalvirix.net.HttpHelper.post;

/**
 * 挂号支付 (ServiceBuilder.Level.NONE).
 */
public class ApiService {

    /** 支付信息和就诊卡余额 */
    public Call getPayInfo(Context context, String hospitalCode, String cardNo, String hpCode,
                           ApiCallbacks.ResponseCallback callback) {
        // hospitalCode, cardNo and hpCode are all sent; the answer carries the amount due and the
        // card balance.
        return post(AppConstants.URL_PAY_INFO, params("hospitalcode", hospitalCode, "cardno", cardNo,
                "hpcode", hpCode), callback);
    }

    /** 就诊卡支付: pays the registration from the card balance */
    public Call submitCardPay(Context context, String familyId, String cardType, String surname, String birthDate,
                              String givenName, String amount, String cardAddress, String hospitalCode, String cardNo,
                              String hpCode, String patientName, String patientIdCard, String orderType,
                              String payChannel, String affirmSign, ApiCallbacks.ResponseCallback callback) {
        // Fifteen string fields go out unchanged, so callers must format amount and birthDate
        // themselves. With this many parameters of one type, a swapped argument compiles silently,
        // so match the signature's order.
        return post(AppConstants.URL_CARD_PAY, params("fid", familyId, "cardtype", cardType, "surname", surname,
                "birthdate", birthDate, "givenname", givenName, "amount", amount, "cardaddress", cardAddress,
                "hospitalcode", hospitalCode, "cardno", cardNo, "hpcode", hpCode, "patientname", patientName,
                "patientidcard", patientIdCard, "ordertype", orderType, "paychannel", payChannel,
                "affirmsign", affirmSign), callback);
    }

    public Call getOrderDetail(Context context, String orderNo, ApiCallbacks.ResponseCallback callback) {
        // Fetches the order by its number after a payment.
        return post(AppConstants.URL_PAY_ORDER_DETAIL, params("orderno", orderNo), callback);
    }
}
