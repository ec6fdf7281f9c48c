/*
 * Builds the patient-card POST requests: balance, orders, trade, outpatient and recharge records,
 * recharge detail and card binding, plus the area lookup for a city code. Most endpoints come from
 * ApiConstants; only the area lookup uses AppConstants. Each method sends its arguments as
 * name–value form fields, with int page numbers and sizes turned into strings. It returns the
 * OkHttp Call, and the raw answer reaches the ResponseCallback on OkHttp's thread.
 */
package com.jalvirix.net;

import android.content.Context;

import com.jalvirix.common.config.ApiConstants;
import com.jalvirix.common.config.AppConstants;

import okhttp3.Call;

import static com.jalvirix.net.HttpHelper.params;
import static com.jalvirix.net.HttpHelper.post;

/**
 * 就诊卡: balance, orders, trade and recharge records (RequestType.PATIENTCARD); the area of a
 * located city (RequestFactory.Type.AREA).
 */
public class ApiRequest {

    /** the area of a city code */
    public Call execute(Context context, String areaCode, ApiCallbacks.ResponseCallback callback) {
        // The area code is sent unchanged as "areacode".
        return post(AppConstants.URL_AREA_ID, params("areacode", areaCode), callback);
    }

    public Call queryBalance(Context context, String cardNo, String hospitalCode, String hospitalId,
                             ApiCallbacks.ResponseCallback callback) {
        // Sends the hospital as both a code and an id; the two are separate fields, and both are
        // needed.
        return post(ApiConstants.CARD_BALANCE, params("cardno", cardNo, "hospitalcode", hospitalCode,
                "hospitalid", hospitalId), callback);
    }

    public Call queryOrders(Context context, String outpatientId, int pageIndex, int pageSize,
                            ApiCallbacks.ResponseCallback callback) {
        // Both paging ints become strings, e.g. pageIndex 2 and pageSize 20 go as "2" and "20".
        return post(ApiConstants.INQUIRY_ORDERS, params("outpatientid", outpatientId, "page", String.valueOf(pageIndex),
                "size", String.valueOf(pageSize)), callback);
    }

    public Call getCardTradeRecords(Context context, String hospitalId, int pageIndex, int pageSize, String cardNo,
                                    ApiCallbacks.ResponseCallback callback) {
        // The parameter order (hospitalId, pageIndex, pageSize, cardNo) differs from
        // getRechargeRecords, so positional callers must follow each signature.
        return post(ApiConstants.TRADE_RECORDS, params("hospitalid", hospitalId, "page", String.valueOf(pageIndex),
                "size", String.valueOf(pageSize), "cardno", cardNo), callback);
    }

    public Call getOutpatientRecords(Context context, String familyId, String cardNo, int pageIndex, String hospitalId,
                                     int pageSize, ApiCallbacks.ResponseCallback callback) {
        // This signature puts pageIndex between cardNo and hospitalId, with pageSize last. Since
        // neighbouring strings swap without a compile error, match it exactly.
        return post(ApiConstants.OUTPATIENT_RECORDS, params("fid", familyId, "cardno", cardNo,
                "page", String.valueOf(pageIndex), "hospitalid", hospitalId, "size", String.valueOf(pageSize)), callback);
    }

    public Call getRechargeInfo(Context context, String hospitalId, String orderNo, ApiCallbacks.ResponseCallback callback) {
        // Looks up one recharge by its order number within a hospital.
        return post(ApiConstants.RECHARGE_INFO, params("hospitalid", hospitalId, "orderno", orderNo), callback);
    }

    public Call getRechargeRecords(Context context, int pageIndex, int pageSize, String hospitalId, String cardNo,
                                   ApiCallbacks.ResponseCallback callback) {
        // Here paging comes first, then hospitalId and cardNo, the reverse of getCardTradeRecords'
        // order.
        return post(ApiConstants.RECHARGE_RECORDS, params("page", String.valueOf(pageIndex),
                "size", String.valueOf(pageSize), "hospitalid", hospitalId, "cardno", cardNo), callback);
    }

    /** 绑定就诊卡: ties a member's medical card to the hospital's patient record */
    public Call bindCard(Context context, String familyId, String cardNo, String hospitalId,
                         ApiCallbacks.ResponseCallback callback) {
        // Sends the member, the card number and the hospital id; the answer says whether binding
        // succeeded.
        return post(ApiConstants.CARD_BIND, params("fid", familyId, "cardno", cardNo, "hospitalid", hospitalId), callback);
    }
}
