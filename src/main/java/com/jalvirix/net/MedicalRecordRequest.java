/*
 * Builds the field maps for a family member's records and attachments and for fetching records
 * from a hospital. Each map is sent through HttpHelper.post, which adds the session's uid and
 * ticket. Every method returns the OkHttp call at once and answers only through the callback. The
 * member is given as a string id, as a FamilyMember whose id is turned into text, or as an int.
 */
package com.jalvirix.net;

import android.content.Context;
import android.text.TextUtils;

import com.jalvirix.common.config.AppConstants;
import com.jalvirix.entities.FamilyMember;

import java.util.Arrays;

import okhttp3.Call;

import static com.jalvirix.net.HttpHelper.params;
import static com.jalvirix.net.HttpHelper.post;

/**
 * 病历、报告: a member's records and attachments, and getting records from a hospital
 * (RequestType.MEDICAL). In the hospital requests "mobile" is the phone typed on the screen,
 * "hospitalname"/"hospitalcode" the chosen hospital and "fid" the chosen family member.
 */
public class MedicalRecordRequest {

    /** POST to url with no fields of its own. */
    public Call postUrl(Context context, String url, ApiCallbacks.ResponseCallback callback) {
        // Only the session's uid and ticket are sent as fields.
        return post(url, null, callback);
    }

    public Call getMedicalRecords(Context context, ApiCallbacks.ResponseCallback callback, String familyId) {
        return post(AppConstants.URL_MEDICAL_RECORDS, params("fid", familyId), callback);
    }

    public Call deleteAttachment(Context context, ApiCallbacks.ResponseCallback callback, String familyId, String url) {
        return post(AppConstants.URL_ATTACHMENT_DELETE, params("fid", familyId, "url", url), callback);
    }

    public Call analyzeReports(Context context, ApiCallbacks.ResponseCallback callback, String familyId,
                               String[] mraids) {
        // The report ids go as one comma-joined field, e.g. {"3","7"} becomes mraids=3,7, and an
        // empty array gives an empty value. A null array throws in Arrays.asList before anything
        // is sent.
        return post(AppConstants.URL_ANALYZE_REPORTS, params("fid", familyId,
                "mraids", TextUtils.join(",", Arrays.asList(mraids))), callback);
    }

    public Call obtainRecords(Context context, ApiCallbacks.ResponseCallback callback, String familyId) {
        return post(AppConstants.URL_OBTAIN_RESULT, params("fid", familyId), callback);
    }

    // 获取报告

    public Call getVerificationCode(Context context, ApiCallbacks.ResponseCallback callback, String mobile,
                                    String hospitalName) {
        // The hospital code request needs the hospital name as well as the phone, while the
        // checkup request below needs only the phone.
        return post(AppConstants.URL_GET_VERIFICATION, params("mobile", mobile, "hospitalname", hospitalName), callback);
    }

    public Call getCheckupVerificationCode(Context context, ApiCallbacks.ResponseCallback callback, String mobile) {
        return post(AppConstants.URL_GET_VERIFICATION_CHECKUP, params("mobile", mobile), callback);
    }

    public Call getRecord(Context context, ApiCallbacks.ResponseCallback callback, String hospitalCode, String type,
                          String medicalCard, FamilyMember member, String timeRange, String verifyCode) {
        // member must not be null, because its id is read directly and sent as text, e.g. id 12
        // goes as fid=12.
        return post(AppConstants.URL_GET_RECORD, params("hospitalcode", hospitalCode, "type", type,
                "cardno", medicalCard, "fid", String.valueOf(member.id), "timerange", timeRange, "code", verifyCode),
                callback);
    }

    public Call obtainRecord(Context context, ApiCallbacks.ResponseCallback callback, String mobile, String hospitalName,
                             String hospitalCode, FamilyMember member, String staffNumber, String verifyCode) {
        // Unlike getRecord, this request carries the phone, the hospital name and a staff number,
        // but no card number or time range.
        return post(AppConstants.OBTAIN_RECORD_URL, params("mobile", mobile, "hospitalname", hospitalName,
                "hospitalcode", hospitalCode, "fid", String.valueOf(member.id), "staffnumber", staffNumber,
                "code", verifyCode), callback);
    }

    public Call getRecordList(Context context, ApiCallbacks.ResponseCallback callback, String mobile,
                              String hospitalName, String hospitalCode, FamilyMember member, String timeRange) {
        return post(AppConstants.URL_GET_RECORD_LIST, params("mobile", mobile, "hospitalname", hospitalName,
                "hospitalcode", hospitalCode, "fid", String.valueOf(member.id), "timerange", timeRange), callback);
    }

    public Call getRecordDetail(Context context, ApiCallbacks.ResponseCallback callback, String mobile,
                                String hospitalName, String hospitalCode, FamilyMember member, String remark) {
        return post(AppConstants.URL_GET_RECORD_DETAIL, params("mobile", mobile, "hospitalname", hospitalName,
                "hospitalcode", hospitalCode, "fid", String.valueOf(member.id), "remark", remark), callback);
    }

    public Call getHistory(Context context, ApiCallbacks.ResponseCallback callback, String mobile, String hospitalName,
                           String hospitalCode, FamilyMember member, String recordDate) {
        // The record date travels under the field name "date".
        return post(AppConstants.URL_GET_HISTORY, params("mobile", mobile, "hospitalname", hospitalName,
                "hospitalcode", hospitalCode, "fid", String.valueOf(member.id), "date", recordDate), callback);
    }

    public Call checkHistory(Context context, ApiCallbacks.ResponseCallback callback, String mobile,
                             FamilyMember member, String recordDate) {
        // Unlike getHistory, no hospital fields are sent, only the phone, the member and the date.
        return post(AppConstants.URL_CHECK_HISTORY, params("mobile", mobile, "fid", String.valueOf(member.id),
                "date", recordDate), callback);
    }

    public Call getReminder(Context context, ApiCallbacks.ResponseCallback callback, String mobile, String hospitalName,
                            String hospitalCode, int familyId) {
        // familyId is an int here, so no member object is needed, e.g. 5 is sent as fid=5.
        return post(AppConstants.URL_GET_REMINDER, params("mobile", mobile, "hospitalname", hospitalName,
                "hospitalcode", hospitalCode, "fid", String.valueOf(familyId)), callback);
    }
}
