/*
 * Builds the family-member POST requests: adding, deleting and verifying members, editing one
 * profile field at a time, saving and deleting cards and medical cards, and reading report details
 * and reminder messages. Every profile edit goes through the private update helper. It posts the
 * member id, a field name and the new value to one URL, so each updateX differs only in the field
 * name it passes. Every method returns the OkHttp Call and hands the raw answer to the
 * ResponseCallback on OkHttp's thread.
 */
package com.jalvirix.net;

import android.content.Context;

import com.jalvirix.common.config.AppConstants;

import okhttp3.Call;

import static com.jalvirix.net.HttpHelper.params;
import static com.jalvirix.net.HttpHelper.post;

/**
 * 亲友: family members, their cards, real-name checks, reminders (RequestType.FAMILY).
 */
public class FamilyService {

    public Call addFamilyMember(Context context, String realName, String relation, String idCard,
                                ApiCallbacks.ResponseCallback callback) {
        // The relation is sent as the caller gives it, e.g. a name offered by RelationShip.
        return post(AppConstants.URL_ADD_FAMILY, params("realname", realName, "relation", relation, "idcard", idCard),
                callback);
    }

    public Call delete(Context context, String familyId, ApiCallbacks.ResponseCallback callback) {
        // Deleting sends only the member id.
        return post(AppConstants.URL_FAMILY_DELETE, params("fid", familyId), callback);
    }

    public Call fetchUnverifiedFamilies(Context context, ApiCallbacks.ResponseCallback callback) {
        // No fields are sent; the list asked for is fixed by the endpoint.
        return post(AppConstants.URL_FAMILY_UNVERIFIED, null, callback);
    }

    /** 实名认证 */
    public Call verify(Context context, String familyId, String idCard, ApiCallbacks.ResponseCallback callback) {
        // The ID card number goes with the member id so the server can check the pair.
        return post(AppConstants.URL_REAL_NAME, params("fid", familyId, "idcard", idCard), callback);
    }

    // 修改亲友资料: one field each

    public Call updateRealName(Context context, String familyId, String value, ApiCallbacks.ResponseCallback callback) {
        // Sends the field "realname", e.g. updateRealName(ctx, "7", "x", cb) posts fid=7,
        // field=realname, value=x.
        return update(familyId, "realname", value, callback);
    }

    public Call updateIdCard(Context context, String familyId, String value, ApiCallbacks.ResponseCallback callback) {
        return update(familyId, "idcard", value, callback);
    }

    public Call updateMobile(Context context, String familyId, String value, ApiCallbacks.ResponseCallback callback) {
        return update(familyId, "mobile", value, callback);
    }

    public Call updateGender(Context context, String familyId, String value, ApiCallbacks.ResponseCallback callback) {
        // The value goes as whatever string the caller uses for a gender; nothing here checks it.
        return update(familyId, "gender", value, callback);
    }

    public Call updateRelation(Context context, String familyId, String value, ApiCallbacks.ResponseCallback callback) {
        return update(familyId, "relation", value, callback);
    }

    public Call updateHeight(Context context, String familyId, String value, ApiCallbacks.ResponseCallback callback) {
        // Height and weight are strings with no unit or range check in this class.
        return update(familyId, "height", value, callback);
    }

    public Call updateWeight(Context context, String familyId, String value, ApiCallbacks.ResponseCallback callback) {
        return update(familyId, "weight", value, callback);
    }

    public Call updateBloodType(Context context, String familyId, String value, ApiCallbacks.ResponseCallback callback) {
        // The field name is "bloodtype", all lower case, like the other field names.
        return update(familyId, "bloodtype", value, callback);
    }

    /** 社保卡; an empty value removes it */
    public Call updateInsuranceCard(Context context, String familyId, String value,
                                    ApiCallbacks.ResponseCallback callback) {
        // Passes the value on unchanged, so an empty string reaches the server as an empty value.
        return update(familyId, "insurancecard", value, callback);
    }

    private Call update(String familyId, String field, String value, ApiCallbacks.ResponseCallback callback) {
        // The fields "field" and "value" name the column and its new content; a new editable field
        // needs only another wrapper that passes its name.
        return post(AppConstants.URL_FAMILY_UPDATE, params("fid", familyId, "field", field, "value", value), callback);
    }

    // 卡

    /** cardId "" adds a card */
    public Call saveCard(Context context, String familyId, String cardId, String cardType, String cardNo,
                         String hospitalCode, String hospitalName, String areaId, ApiCallbacks.ResponseCallback callback) {
        // Saves both new and existing cards at one URL; cardId decides between them.
        return post(AppConstants.URL_CARD_SAVE, params("fid", familyId, "cardid", cardId, "cardtype", cardType,
                "cardno", cardNo, "hospitalcode", hospitalCode, "hospitalname", hospitalName, "areaid", areaId), callback);
    }

    public Call deleteCard(Context context, String familyId, String cardId, ApiCallbacks.ResponseCallback callback) {
        // Needs both the member and the card id.
        return post(AppConstants.URL_CARD_DELETE, params("fid", familyId, "cardid", cardId), callback);
    }

    /** 就诊卡 */
    public Call addMedicalCard(Context context, String familyId, String cardNo, String hospitalName,
                               String hospitalCode, ApiCallbacks.ResponseCallback callback) {
        // The arguments are reordered: this method takes cardNo, hospitalName, hospitalCode, while
        // modifyMedicalCard takes hospitalCode, hospitalName, cardNo. The empty cardId makes the
        // save an add.
        return modifyMedicalCard(context, familyId, "", hospitalCode, hospitalName, cardNo, callback);
    }

    /** cardId "" adds a card */
    public Call modifyMedicalCard(Context context, String familyId, String cardId, String hospitalCode,
                                  String hospitalName, String cardNo, ApiCallbacks.ResponseCallback callback) {
        // Unlike saveCard, this sends no card type and no area id.
        return post(AppConstants.URL_MEDICAL_CARD_SAVE, params("fid", familyId, "cardid", cardId,
                "hospitalcode", hospitalCode, "hospitalname", hospitalName, "cardno", cardNo), callback);
    }

    // 提醒

    public Call getReportDetail(Context context, String familyId, String recordId, ApiCallbacks.ResponseCallback callback) {
        // recordId is sent under the field name "mrid".
        return post(AppConstants.REPORT_DETAIL_URL, params("fid", familyId, "mrid", recordId), callback);
    }

    public Call readRemindMessage(Context context, String messageId, ApiCallbacks.ResponseCallback callback) {
        // The message id is the only field, under the plain name "id".
        return post(AppConstants.REMIND_READ_URL, params("id", messageId), callback);
    }
}
