/*
 * Builds the registration-side POST requests: departments, last, expert and dated doctors, doctor
 * detail and attention, schedule times, and listing and submitting comments. Each method names one
 * AppConstants URL, or a caller-given one, and sends its arguments as name–value form fields
 * through HttpHelper.post. It returns the OkHttp Call, so the caller can cancel it. The raw answer
 * reaches the ResponseCallback on OkHttp's thread, so the callback must post to the UI thread
 * before it touches views.
 */
package com.jalvirix.net;

import android.content.Context;

import com.jalvirix.common.config.AppConstants;

import okhttp3.Call;

import static com.jalvirix.net.HttpHelper.params;
import static com.jalvirix.net.HttpHelper.post;

/**
 * 预约挂号: departments, doctors, schedules, comments (RequestType.REGISTRATION).
 */
public class ApiCall {

    /** POST to url with the hospital id ("hid"). */
    public Call request(Context context, String url, String hospitalId, ApiCallbacks.ResponseCallback callback) {
        // The URL comes from the caller, so this one method serves any endpoint whose only field
        // is the hospital id.
        return post(url, params("hid", hospitalId), callback);
    }

    public Call requestLastDoctor(Context context, String departmentId, ApiCallbacks.ResponseCallback callback) {
        return post(AppConstants.URL_LAST_DOCTOR, params("departmentid", departmentId), callback);
    }

    public Call requestExpertDoctors(Context context, String departmentId, String hospitalId,
                                     ApiCallbacks.ResponseCallback callback) {
        // The department and the hospital both go along, so the server can narrow the experts to
        // one hospital's department.
        return post(AppConstants.URL_EXPERT_DOCTORS, params("departmentid", departmentId, "hid", hospitalId), callback);
    }

    public Call requestDoctorsByDate(Context context, String date, String hospitalId, String departmentId,
                                     ApiCallbacks.ResponseCallback callback) {
        // The date string is sent as given; the caller must format it the way the server's
        // schedule data does.
        return post(AppConstants.URL_DOCTORS_BY_DATE, params("date", date, "hid", hospitalId,
                "departmentid", departmentId), callback);
    }

    public Call getDoctorDetail(Context context, String doctorId, ApiCallbacks.ResponseCallback callback) {
        return post(AppConstants.URL_DOCTOR_DETAIL, params("doctorid", doctorId), callback);
    }

    /** 关注 / 取消关注 */
    public Call toggleAttention(Context context, String doctorId, ApiCallbacks.ResponseCallback callback) {
        // Only the doctor id is sent, with no wanted state, so whether this follows or unfollows
        // is up to the server.
        return post(AppConstants.URL_DOCTOR_ATTENTION, params("doctorid", doctorId), callback);
    }

    public Call getScheduleTimes(Context context, String doctorId, String date, ApiCallbacks.ResponseCallback callback) {
        // Asks for the bookable times of one doctor on one date, normally a date taken from that
        // doctor's schedule entries.
        return post(AppConstants.URL_DOCTOR_SCHEDULE_TIME, params("doctorid", doctorId, "date", date), callback);
    }

    public Call getComments(Context context, String doctorId, String pageIndex, String pageSize,
                            ApiCallbacks.ResponseCallback callback) {
        // Page and size arrive as strings and go out unchanged under the fields "page" and "size".
        return post(AppConstants.URL_COMMENT_LIST, params("doctorid", doctorId, "page", pageIndex, "size", pageSize),
                callback);
    }

    public Call submit(Context context, String recordId, String anonymous, String level, String content,
                       ApiCallbacks.ResponseCallback callback) {
        // Every value is a string the caller has already formatted, including the anonymous flag
        // and the rating level.
        return post(AppConstants.URL_COMMENT_SUBMIT, params("recordid", recordId, "anonymous", anonymous,
                "level", level, "content", content), callback);
    }
}
