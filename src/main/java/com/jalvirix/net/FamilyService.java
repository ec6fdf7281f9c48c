package com.jalvirix.net;

import android.content.Context;

import com.jalvirix.common.config.AppConstants;

import static com.jalvirix.net.HttpHelper.params;
import static com.jalvirix.net.HttpHelper.post;

/**
 * 亲友: family members, their cards, real-name checks, reminders (RequestType.FAMILY).
 */
public class FamilyService {

    public d.k addFamilyMember(Context context, String realName, String relation, String idCard,
                               ApiCallbacks.ResponseCallback callback) {
        return post(AppConstants.URL_ADD_FAMILY, params("realname", realName, "relation", relation, "idcard", idCard),
                callback);
    }

    public d.k delete(Context context, String familyId, ApiCallbacks.ResponseCallback callback) {
        return post(AppConstants.URL_FAMILY_DELETE, params("fid", familyId), callback);
    }

    public d.k fetchUnverifiedFamilies(Context context, ApiCallbacks.ResponseCallback callback) {
        return post(AppConstants.URL_FAMILY_UNVERIFIED, null, callback);
    }

    /** 实名认证 */
    public d.k verify(Context context, String familyId, String idCard, ApiCallbacks.ResponseCallback callback) {
        return post(AppConstants.URL_REAL_NAME, params("fid", familyId, "idcard", idCard), callback);
    }

    // 修改亲友资料: one field each

    public d.k updateRealName(Context context, String familyId, String value, ApiCallbacks.ResponseCallback callback) {
        return update(familyId, "realname", value, callback);
    }

    public d.k updateIdCard(Context context, String familyId, String value, ApiCallbacks.ResponseCallback callback) {
        return update(familyId, "idcard", value, callback);
    }

    public d.k updateMobile(Context context, String familyId, String value, ApiCallbacks.ResponseCallback callback) {
        return update(familyId, "mobile", value, callback);
    }

    public d.k updateGender(Context context, String familyId, String value, ApiCallbacks.ResponseCallback callback) {
        return update(familyId, "gender", value, callback);
    }

    public d.k updateRelation(Context context, String familyId, String value, ApiCallbacks.ResponseCallback callback) {
        return update(familyId, "relation", value, callback);
    }

    public d.k updateHeight(Context context, String familyId, String value, ApiCallbacks.ResponseCallback callback) {
        return update(familyId, "height", value, callback);
    }

    public d.k updateWeight(Context context, String familyId, String value, ApiCallbacks.ResponseCallback callback) {
        return update(familyId, "weight", value, callback);
    }

    public d.k updateBloodType(Context context, String familyId, String value, ApiCallbacks.ResponseCallback callback) {
        return update(familyId, "bloodtype", value, callback);
    }

    /** 社保卡; an empty value removes it */
    public d.k updateInsuranceCard(Context context, String familyId, String value,
                                   ApiCallbacks.ResponseCallback callback) {
        return update(familyId, "insurancecard", value, callback);
    }

    private d.k update(String familyId, String field, String value, ApiCallbacks.ResponseCallback callback) {
        return post(AppConstants.URL_FAMILY_UPDATE, params("fid", familyId, "field", field, "value", value), callback);
    }

    // 卡

    /** cardId "" adds a card */
    public d.k saveCard(Context context, String familyId, String cardId, String cardType, String cardNo,
                        String hospitalCode, String hospitalName, String areaId, ApiCallbacks.ResponseCallback callback) {
        return post(AppConstants.URL_CARD_SAVE, params("fid", familyId, "cardid", cardId, "cardtype", cardType,
                "cardno", cardNo, "hospitalcode", hospitalCode, "hospitalname", hospitalName, "areaid", areaId), callback);
    }

    public d.k deleteCard(Context context, String familyId, String cardId, ApiCallbacks.ResponseCallback callback) {
        return post(AppConstants.URL_CARD_DELETE, params("fid", familyId, "cardid", cardId), callback);
    }

    /** 就诊卡 */
    public d.k addMedicalCard(Context context, String familyId, String cardNo, String hospitalName,
                              String hospitalCode, ApiCallbacks.ResponseCallback callback) {
        return modifyMedicalCard(context, familyId, "", hospitalCode, hospitalName, cardNo, callback);
    }

    /** cardId "" adds a card */
    public d.k modifyMedicalCard(Context context, String familyId, String cardId, String hospitalCode,
                                 String hospitalName, String cardNo, ApiCallbacks.ResponseCallback callback) {
        return post(AppConstants.URL_MEDICAL_CARD_SAVE, params("fid", familyId, "cardid", cardId,
                "hospitalcode", hospitalCode, "hospitalname", hospitalName, "cardno", cardNo), callback);
    }

    // 提醒

    public d.k getReportDetail(Context context, String familyId, String recordId, ApiCallbacks.ResponseCallback callback) {
        return post(AppConstants.REPORT_DETAIL_URL, params("fid", familyId, "mrid", recordId), callback);
    }

    public d.k readRemindMessage(Context context, String messageId, ApiCallbacks.ResponseCallback callback) {
        return post(AppConstants.REMIND_READ_URL, params("id", messageId), callback);
    }
}
