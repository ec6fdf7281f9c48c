/*
 * Central table of server endpoints, plus the intent-extra keys and request keys shared between
 * screens. BASE_URL is read once from a system property when the class initialises, and every
 * endpoint field is joined from it at that same moment. The property must therefore be set before
 * any of these fields is first read. Because these values come from a method call they are not
 * compile-time constants: they can't be used as switch case labels, and matching a response means
 * a string comparison. Some fields are aliases that hold the very same String as another field.
 */
package com.jalvirix.common.config;

import android.os.Environment;

/**
 * 服务器地址、请求地址和常量。
 * The server address is a setting: system property "jalvirix.server", loopback by default.
 * Each URL_* / *_URL is the base address plus a path; responses are told apart by comparing
 * the request's url with these values, so requests are sent to exactly these addresses.
 */
public class AppConstants {

    /**
     * The value must not end in a slash. Every path below starts with one, so a base ending in '/'
     * would put '//api/...' into every request.
     */
    public static final String BASE_URL = System.getProperty("jalvirix.server", "http://127.0.0.1:8080");

    // 文件
    public static final String UPDATE_APK_PATH = Environment.getExternalStorageDirectory().getPath() + "/YiBanEr/update.apk";

    // Intent extras
    public static final String EXTRA_DATA = "data";
    /**
     * The extra keys and request keys are literal constant variables. Uses elsewhere take their
     * values at compile time, and reading them does not initialise this class or read the system
     * property or the storage path.
     */
    public static final String EXTRA_FAMILY = "family";
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_RESULT = "result";

    // 请求标记 (keys of pending requests only)
    public static final String SEND_CODE_KEY = "send_code";
    /**
     * None of these keys contains '/', while every URL field contains one in its path. A key can
     * therefore never equal an endpoint when both are compared with the same url string.
     */
    public static final String CHECK_CODE_KEY = "check_code";
    public static final String PHONE_CODE_TAG = "phone_code";
    public static final String REGISTER_TAG = "register";
    public static final String RECORD_ID = "record_id";
    public static final String CONFIG_VALUE = "config_value";
    public static final String SOURCE_TAG = "source";

    // 用户
    public static final String NICKNAME_URL = BASE_URL + "/api/user/nickname";
    /**
     * PASSWORD_URL is a prefix of VERIFY_PASSWORD_URL, and MODIFY_PHONE_URL is a prefix of
     * VERIFICATION_URL. Only a whole-string comparison tells these responses apart; a startsWith
     * test would match both members of each pair.
     */
    public static final String PASSWORD_URL = BASE_URL + "/api/user/password";
    public static final String MODIFY_PHONE_URL = BASE_URL + "/api/user/phone";
    public static final String VERIFICATION_URL = BASE_URL + "/api/user/phone/code";
    public static final String VERIFY_PASSWORD_URL = BASE_URL + "/api/user/password/verify";
    public static final String UPLOAD_HEADSHOT_URL = BASE_URL + "/api/user/headshot";
    public static final String URL_REGISTER_CODE = BASE_URL + "/api/user/register/code";
    /**
     * URL_REGISTER is a prefix of URL_REGISTER_CODE, and URL_BIND is a prefix of URL_BIND_CODE and
     * URL_BIND_CHECK, so these too need whole-string comparison.
     */
    public static final String URL_REGISTER = BASE_URL + "/api/user/register";
    public static final String URL_SOCIAL_LOGIN = BASE_URL + "/api/user/sociallogin";
    public static final String URL_RESET_CODE = BASE_URL + "/api/user/reset/code";
    public static final String URL_CHECK_CODE = BASE_URL + "/api/user/reset/check";
    public static final String URL_VERIFY_IDENTITY = BASE_URL + "/api/user/reset/identity";
    public static final String URL_UPDATE = BASE_URL + "/api/app/version";
    public static final String URL_LOGIN = BASE_URL + "/api/user/login";
    public static final String URL_RESET_PASSWORD = BASE_URL + "/api/user/reset/password";
    public static final String URL_BIND_CODE = BASE_URL + "/api/user/bind/code";
    public static final String URL_BIND_CHECK = BASE_URL + "/api/user/bind/check";
    public static final String URL_BIND = BASE_URL + "/api/user/bind";
    public static final String URL_FEEDBACK = BASE_URL + "/api/user/feedback";

    // 字典
    public static final String URL_AREA_ID = BASE_URL + "/api/area/bycode";
    public static final String URL_LOCATE_AREA = BASE_URL + "/api/area/locate";
    public static final String URL_AREAS = BASE_URL + "/api/area/list";
    public static final String URL_BLOOD_TYPES = BASE_URL + "/api/dict/bloodtypes";
    public static final String URL_RELATIONSHIPS = BASE_URL + "/api/dict/relations";
    /**
     * RELATION_URL is the same String object as URL_RELATIONSHIPS. Both == and equals hold between
     * them, so a check against either name matches a request sent with the other.
     */
    public static final String RELATION_URL = URL_RELATIONSHIPS;
    // RegisterActivity sends this to fetch the relation list (its callback checks RELATION_URL)
    public static final String THIRD_PARTY_LOGIN_TAG = RELATION_URL;
    public static final String URL_DEPARTMENTS = BASE_URL + "/api/dict/departments";
    /**
     * DEPARTMENTS_URL aliases the dictionary path URL_DEPARTMENTS, which is a different endpoint
     * from URL_GET_DEPARTMENT and URL_HOSPITAL_DEPARTMENTS.
     */
    public static final String DEPARTMENTS_URL = URL_DEPARTMENTS;

    // 医院、科室、医生
    public static final String URL_GET_HOSPITAL_LIST = BASE_URL + "/api/hospital/list";
    public static final String URL_GET_LAST_HOSPITAL = BASE_URL + "/api/hospital/last";
    public static final String URL_GET_HOSPITALS_BY_CITY = BASE_URL + "/api/hospital/bycity";
    public static final String URL_GET_DEPARTMENT = BASE_URL + "/api/department/list";
    public static final String URL_GET_LAST_DEPARTMENT = BASE_URL + "/api/department/last";
    public static final String URL_LAST_DOCTOR = BASE_URL + "/api/doctor/last";
    public static final String URL_EXPERT_DOCTORS = BASE_URL + "/api/doctor/experts";
    public static final String URL_DOCTORS_BY_DATE = BASE_URL + "/api/doctor/bydate";
    public static final String URL_DOCTOR_DETAIL = BASE_URL + "/api/doctor/detail";
    /**
     * URL_DOCTOR_ATTENTION is a prefix of URL_ATTENTION_LIST (attention vs attentions), and
     * URL_COMMENT_SUBMIT is a prefix of URL_COMMENT_LIST, so these pairs also need whole-string
     * comparison.
     */
    public static final String URL_DOCTOR_ATTENTION = BASE_URL + "/api/doctor/attention";
    public static final String URL_DOCTOR_SCHEDULE_TIME = BASE_URL + "/api/doctor/schedule";
    public static final String URL_ATTENTION_LIST = BASE_URL + "/api/doctor/attentions";
    public static final String URL_COMMENT_LIST = BASE_URL + "/api/doctor/comments";
    public static final String URL_COMMENT_SUBMIT = BASE_URL + "/api/doctor/comment";
    public static final String URL_HOSPITAL_DEPARTMENTS = BASE_URL + "/api/hospital/departments";
    public static final String URL_DEPARTMENT_DETAIL = BASE_URL + "/api/department/detail";

    // 挂号、支付
    public static final String URL_REGISTER_HOSPITALS = BASE_URL + "/api/register/hospitals";
    /**
     * The booking and register-record endpoints live under /api/register. URL_REGISTER and
     * URL_REGISTER_CODE live under /api/user, even though the names share a prefix.
     */
    public static final String URL_BOOKING = BASE_URL + "/api/register/book";
    public static final String URL_REGISTER_STATUS = BASE_URL + "/api/register/status";
    public static final String URL_REGISTER_RECORDS = BASE_URL + "/api/register/records";
    public static final String URL_REGISTER_DETAIL = BASE_URL + "/api/register/detail";
    public static final String URL_REGISTER_CANCEL = BASE_URL + "/api/register/cancel";
    public static final String URL_PAY_INFO = BASE_URL + "/api/pay/info";
    public static final String URL_CARD_PAY = BASE_URL + "/api/pay/card";
    public static final String URL_PAY_ORDER = BASE_URL + "/api/pay/order";
    public static final String URL_PAY_QUERY = BASE_URL + "/api/pay/query";
    public static final String URL_PAY_PENDING = BASE_URL + "/api/pay/pending";
    public static final String URL_PAY_CANCEL = BASE_URL + "/api/pay/cancel";
    public static final String URL_PAY_ORDER_DETAIL = BASE_URL + "/api/pay/detail";
    /**
     * Recharge ordering and querying are defined here, while recharge info and records are in
     * ApiConstants under the same /api/recharge path.
     */
    public static final String URL_RECHARGE_ORDER = BASE_URL + "/api/recharge/order";
    public static final String URL_RECHARGE_QUERY = BASE_URL + "/api/recharge/query";

    // 消息
    public static final String URL_MESSAGES = BASE_URL + "/api/message/categories";
    /**
     * MESSAGE_URL (centre) and URL_MESSAGES (categories) are different endpoints despite their
     * similar names.
     */
    public static final String MESSAGE_URL = BASE_URL + "/api/message/centre";
    public static final String MESSAGE_LIST_URL = BASE_URL + "/api/message/list";
    public static final String MESSAGE_READ_URL = BASE_URL + "/api/message/read";
    public static final String REMIND_LIST_URL = BASE_URL + "/api/remind/list";
    public static final String REMIND_READ_URL = BASE_URL + "/api/remind/read";
    public static final String REPORT_DETAIL_URL = BASE_URL + "/api/remind/report";

    // 首页、推荐、排行
    public static final String URL_HEALTH_BANNER = BASE_URL + "/api/banner/top";
    public static final String URL_HEALTH_BANNER2 = BASE_URL + "/api/banner/bottom";
    public static final String GUIDELINES_URL = BASE_URL + "/api/recommend/guidelines";
    public static final String MIN_MONTH_REQUEST = BASE_URL + "/api/rank/minmonth";
    public static final String MONTH_INFO_REQUEST = BASE_URL + "/api/rank/month";
    public static final String RANK_LIST_REQUEST = BASE_URL + "/api/rank/list";
    public static final String URL_RECOMMEND_LIST = BASE_URL + "/api/recommend/list";
    public static final String URL_INFO_CATEGORIES = BASE_URL + "/api/info/categories";
    public static final String URL_INFO_LIST = BASE_URL + "/api/info/list";
    public static final String URL_INFO_PAGE = BASE_URL + "/api/info/page";
    public static final String URL_INFO_READ = BASE_URL + "/api/info/read";
    public static final String URL_INFO_COLLECT = BASE_URL + "/api/info/collect";
    public static final String URL_INFO_LIKE = BASE_URL + "/api/info/like";
    public static final String URL_INFO_SHARE = BASE_URL + "/api/info/share";
    /**
     * This path extends URL_INFO_COLLECT by one letter, so a prefix test for the collect action
     * would also match this list request.
     */
    public static final String URL_COLLECT_LIST = BASE_URL + "/api/info/collects";

    // 亲友、病历
    public static final String URL_ADD_FAMILY = BASE_URL + "/api/family/add";
    /**
     * ADD_FAMILY_URL is the same object as URL_ADD_FAMILY, so code may check either name.
     */
    public static final String ADD_FAMILY_URL = URL_ADD_FAMILY;
    public static final String URL_FAMILY_DELETE = BASE_URL + "/api/family/delete";
    public static final String URL_FAMILY_UPDATE = BASE_URL + "/api/family/update";
    public static final String URL_FAMILY_UNVERIFIED = BASE_URL + "/api/family/unverified";
    public static final String URL_REAL_NAME = BASE_URL + "/api/family/realname";
    /**
     * Card save and delete are defined here, while card binding and balance are in ApiConstants.
     */
    public static final String URL_CARD_SAVE = BASE_URL + "/api/card/save";
    public static final String URL_CARD_DELETE = BASE_URL + "/api/card/delete";
    public static final String URL_MEDICAL_CARD_SAVE = BASE_URL + "/api/card/medical";
    public static final String URL_MEDICAL_RECORDS = BASE_URL + "/api/medical/records";
    public static final String URL_MEDICAL_SUBMIT = BASE_URL + "/api/medical/submit";
    public static final String URL_ATTACHMENT_DELETE = BASE_URL + "/api/medical/attachment/delete";
    public static final String URL_ANALYZE_REPORTS = BASE_URL + "/api/medical/analyze";
    public static final String URL_REPORT_ITEMS = BASE_URL + "/api/report/items";
    public static final String URL_EXCEPTION_DATA = BASE_URL + "/api/healthydoc/exceptions";
    public static final String URL_EXCEPTION_INDEXES = BASE_URL + "/api/healthydoc/indexes";
    public static final String URL_EXCEPTION_REPORTS = BASE_URL + "/api/healthydoc/reports";
    public static final String URL_EXCEPTION_INDICATOR = BASE_URL + "/api/healthydoc/indicator";
    public static final String UPLOAD_FAMILY_HEADSHOT_URL = BASE_URL + "/api/family/headshot";
    public static final String UPLOAD_FILE_URL = BASE_URL + "/api/medical/upload";
    /**
     * UPLOAD_ROOT is the only address in this class that lies outside /api.
     */
    public static final String UPLOAD_ROOT = BASE_URL + "/upload";
    public static final String PICTURE_BASE_URL = BASE_URL + "/api/report/picture";
    public static final String QUERY_REPORT_TYPE = BASE_URL + "/api/report/types";

    // 获取报告 (obtain records)
    public static final String URL_GET_CONFIG = BASE_URL + "/api/obtain/config";
    /**
     * CONFIG_URL is the same String object as URL_GET_CONFIG.
     */
    public static final String CONFIG_URL = URL_GET_CONFIG;
    public static final String URL_GET_VERIFICATION = BASE_URL + "/api/obtain/code";
    /**
     * VERIFICATION_CODE_URL is the same String object as URL_GET_VERIFICATION.
     */
    public static final String VERIFICATION_CODE_URL = URL_GET_VERIFICATION;
    /**
     * This path differs from URL_GET_VERIFICATION only in its last segment (checkupcode vs code),
     * and neither path is a prefix of the other.
     */
    public static final String URL_GET_VERIFICATION_CHECKUP = BASE_URL + "/api/obtain/checkupcode";
    public static final String URL_GET_RECORD = BASE_URL + "/api/obtain/record";
    /**
     * OBTAIN_RECORD_URL points at /api/obtain/query, not /api/obtain/record, which is
     * URL_GET_RECORD; the names don't follow the paths.
     */
    public static final String OBTAIN_RECORD_URL = BASE_URL + "/api/obtain/query";
    public static final String URL_OBTAIN_RESULT = BASE_URL + "/api/obtain/result";
    public static final String URL_GET_RECORD_LIST = BASE_URL + "/api/obtain/list";
    public static final String URL_GET_RECORD_DETAIL = BASE_URL + "/api/obtain/detail";
    /**
     * URL_GET_HISTORY and URL_CHECK_HISTORY are separate endpoints, and neither path is a prefix
     * of the other.
     */
    public static final String URL_GET_HISTORY = BASE_URL + "/api/obtain/history";
    public static final String URL_CHECK_HISTORY = BASE_URL + "/api/obtain/checkhistory";
    public static final String URL_GET_REMINDER = BASE_URL + "/api/obtain/reminder";
    public static final String URL_GET_FAMILIES = BASE_URL + "/api/obtain/families";
    public static final String URL_GET_HOSPITALS = BASE_URL + "/api/obtain/hospitals";
}
