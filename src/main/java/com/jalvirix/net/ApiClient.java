/*
 * Builds the general POST requests: areas, hospitals and departments, bookings and their records,
 * articles with banners, likes, shares and collections, and report and exception data. Each method
 * names one AppConstants URL and passes its arguments as name–value form fields through
 * HttpHelper.post, returning the OkHttp Call. Int page numbers and ids are turned into strings
 * first. Most methods hand the raw answer to a ResponseCallback on OkHttp's thread. getAreas and
 * getChildAreas instead wrap a listener with Api.listOf, so they receive a parsed List<Area> on
 * the UI thread.
 */
package com.jalvirix.net;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.jalvirix.common.config.AppConstants;
import com.jalvirix.entities.Area;

import java.util.Arrays;
import java.util.List;

import okhttp3.Call;

import static com.jalvirix.net.HttpHelper.params;
import static com.jalvirix.net.HttpHelper.post;

/**
 * 通用请求: hospitals, areas, articles, bookings, healthy-doc reports (RequestType.NONE).
 */
public class ApiClient {

    /** POST to url with no fields of its own. */
    public Call request(Context context, String url, ApiCallbacks.ResponseCallback callback) {
        // Passes null for the fields, unlike the other methods, which build them with params.
        return post(url, null, callback);
    }

    // 地区、医院、科室

    /** MainActivity.startAreaLocate: the hot-info categories (ZiXunTypeCallback reads data[0].children). */
    public Call locateArea(Context context, ApiCallbacks.ResponseCallback callback) {
        // No fields are sent; the answer is the whole category tree.
        return post(AppConstants.URL_INFO_CATEGORIES, null, callback);
    }

    public Call getAreas(Context context, String parentId, Api.RequestListener<List<Area>> listener) {
        // The anonymous TypeToken subclass keeps the generic List<Area> type at runtime, so Gson
        // can build Area objects rather than untyped maps.
        return post(AppConstants.URL_AREAS, params("parentid", parentId),
                Api.listOf(new TypeToken<List<Area>>() {}.getType(), listener));
    }

    public Call getChildAreas(Context context, int parentId, Api.RequestListener<List<Area>> listener) {
        // Only converts the int id, e.g. 12 becomes "12", so both methods reach the same endpoint
        // and listener path.
        return getAreas(context, String.valueOf(parentId), listener);
    }

    public Call requestHospitalsByCity(Context context, String cityId, ApiCallbacks.ResponseCallback callback) {
        // The answer reaches the raw callback and is not parsed here.
        return post(AppConstants.URL_GET_HOSPITALS_BY_CITY, params("cityid", cityId), callback);
    }

    public Call requestHospitalDepartments(Context context, String hospitalId, ApiCallbacks.ResponseCallback callback) {
        return post(AppConstants.URL_HOSPITAL_DEPARTMENTS, params("hid", hospitalId), callback);
    }

    public Call requestDepartmentDetail(Context context, String departmentId, ApiCallbacks.ResponseCallback callback) {
        return post(AppConstants.URL_DEPARTMENT_DETAIL, params("departmentid", departmentId), callback);
    }

    // 挂号

    public Call requestPage(Context context, int pageIndex, String pageSize, ApiCallbacks.ResponseCallback callback) {
        // The page number is turned into a string, while the page size is already one, e.g.
        // pageIndex 3 goes as "3".
        return post(AppConstants.URL_REGISTER_HOSPITALS, params("page", String.valueOf(pageIndex), "size", pageSize), callback);
    }

    public Call confirmBooking(Context context, String fid, String doctorCode, String scheduleId, String date,
                               String times, ApiCallbacks.ResponseCallback callback) {
        // The server's field names differ from the parameters: scheduleId goes as "apmch", date as
        // "apmdt" and times as "apmtimes". Keep these pairs together when changing the call.
        return post(AppConstants.URL_BOOKING, params("fid", fid, "doctorcode", doctorCode, "apmch", scheduleId,
                "apmdt", date, "apmtimes", times), callback);
    }

    public Call queryRegisterStatus(Context context, int appId, String fid, ApiCallbacks.ResponseCallback callback) {
        // appId is an int turned into a string, sent with the family member's id so the status
        // belongs to that member's booking.
        return post(AppConstants.URL_REGISTER_STATUS, params("appid", String.valueOf(appId), "fid", fid), callback);
    }

    public Call queryRegisterRecords(Context context, int pageNo, String type, ApiCallbacks.ResponseCallback callback) {
        // type is passed through unchanged to choose which records the server lists; pageNo is
        // turned into a string.
        return post(AppConstants.URL_REGISTER_RECORDS, params("page", String.valueOf(pageNo), "type", type), callback);
    }

    public Call requestRegisterDetail(Context context, String orderNo, ApiCallbacks.ResponseCallback callback) {
        // Looks up one booking by its order number, the only field sent.
        return post(AppConstants.URL_REGISTER_DETAIL, params("orderno", orderNo), callback);
    }

    public Call cancel(Context context, String reserveId, String password, ApiCallbacks.ResponseCallback callback) {
        // The password travels as a plain form field next to the reservation id.
        return post(AppConstants.URL_REGISTER_CANCEL, params("reserveid", reserveId, "password", password), callback);
    }

    public Call getAttentionList(Context context, int pageIndex, String pageSize, ApiCallbacks.ResponseCallback callback) {
        // The same page and size pair as the other paged lists: an int page and a string size.
        return post(AppConstants.URL_ATTENTION_LIST, params("page", String.valueOf(pageIndex), "size", pageSize), callback);
    }

    // 资讯

    public Call requestBanner(Context context, String position, ApiCallbacks.ResponseCallback callback) {
        // This method and requestBottomBanner take the same position field and differ only in the
        // URL they post to.
        return post(AppConstants.URL_HEALTH_BANNER, params("position", position), callback);
    }

    public Call requestBottomBanner(Context context, String position, ApiCallbacks.ResponseCallback callback) {
        return post(AppConstants.URL_HEALTH_BANNER2, params("position", position), callback);
    }

    public Call requestInfoListByType(Context context, String type, String typeId, int pageIndex, String pageSize,
                                      String keyword, ApiCallbacks.ResponseCallback callback) {
        // Sends all five fields even when keyword is empty, so one endpoint serves both browsing
        // by type and searching.
        return post(AppConstants.URL_INFO_LIST, params("type", type, "tid", typeId, "page", String.valueOf(pageIndex),
                "size", pageSize, "keyword", keyword), callback);
    }

    public Call requestInfoListByPage(Context context, int pageIndex, String pageSize, ApiCallbacks.ResponseCallback callback) {
        // Pages through articles with no type or keyword.
        return post(AppConstants.URL_INFO_PAGE, params("page", String.valueOf(pageIndex), "size", pageSize), callback);
    }

    /** 资讯详情 (the server also counts the read) */
    public Call addReadCount(Context context, String infoId, ApiCallbacks.ResponseCallback callback) {
        return post(AppConstants.URL_INFO_READ, params("infoid", infoId), callback);
    }

    /** 收藏 / 取消收藏 */
    public Call collect(Context context, String infoId, ApiCallbacks.ResponseCallback callback) {
        // Only the article id is sent, so whether this collects or uncollects is up to the server.
        return post(AppConstants.URL_INFO_COLLECT, params("infoid", infoId), callback);
    }

    /** 点赞 */
    public Call praise(Context context, String infoId, ApiCallbacks.ResponseCallback callback) {
        // Sends just the article id, like collect.
        return post(AppConstants.URL_INFO_LIKE, params("infoid", infoId), callback);
    }

    public Call share(Context context, String infoId, String type, ApiCallbacks.ResponseCallback callback) {
        // type is passed through to tell the server which kind of share this was.
        return post(AppConstants.URL_INFO_SHARE, params("infoid", infoId, "type", type), callback);
    }

    public Call getCollectList(Context context, int pageIndex, String pageSize, ApiCallbacks.ResponseCallback callback) {
        // Lists the user's collected articles page by page.
        return post(AppConstants.URL_COLLECT_LIST, params("page", String.valueOf(pageIndex), "size", pageSize), callback);
    }

    // 报告、健康档案

    public Call send(Context context, String[] attachIds, int familyId, String hospitalCode, String hospitalName,
                     String departmentName, String checkTime, ApiCallbacks.ResponseCallback callback) {
        // The attachment ids are joined with commas, e.g. {"12","15"} becomes "12,15" and an empty
        // array becomes "". Arrays.asList throws on a null array, so attachIds must not be null.
        return post(AppConstants.URL_MEDICAL_SUBMIT, params("attachids", TextUtils.join(",", Arrays.asList(attachIds)),
                "fid", String.valueOf(familyId), "hospitalcode", hospitalCode, "hospitalname", hospitalName,
                "departmentname", departmentName, "checktime", checkTime), callback);
    }

    public Call requestItems(Context context, String mraid, ApiCallbacks.ResponseCallback callback) {
        // mraid is the only field; it picks the report whose items are listed.
        return post(AppConstants.URL_REPORT_ITEMS, params("mraid", mraid), callback);
    }

    public Call getExceptionData(Context context, String personId, ApiCallbacks.ResponseCallback callback) {
        // The person's exception data comes back unpaged, unlike getExceptionIndexList and
        // fetchReports.
        return post(AppConstants.URL_EXCEPTION_DATA, params("personid", personId), callback);
    }

    public Call getExceptionIndexList(Context context, String personId, int pageIndex, String pageSize,
                                      ApiCallbacks.ResponseCallback callback) {
        // Page numbers count as ints here and become strings, e.g. 1 goes as "1".
        return post(AppConstants.URL_EXCEPTION_INDEXES, params("personid", personId, "page", String.valueOf(pageIndex),
                "size", pageSize), callback);
    }

    public Call fetchReports(Context context, String personId, int pageIndex, String pageSize,
                             ApiCallbacks.ResponseCallback callback) {
        // Takes the same fields as getExceptionIndexList but posts to the report endpoint.
        return post(AppConstants.URL_EXCEPTION_REPORTS, params("personid", personId, "page", String.valueOf(pageIndex),
                "size", pageSize), callback);
    }

    public Call fetchIndicator(Context context, String itemId, ApiCallbacks.ResponseCallback callback) {
        // Asks for one indicator by its item id.
        return post(AppConstants.URL_EXCEPTION_INDICATOR, params("itemid", itemId), callback);
    }
}
