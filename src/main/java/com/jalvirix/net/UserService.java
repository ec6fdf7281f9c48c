/*
 * Sends each user request as a form POST through HttpHelper.post, with fields built from
 * alternating name and value arguments to params. Every public method goes through the private
 * post, which records the returned Call and its callback under this object's lock. cancelRequests
 * takes the same lock to cancel and drop the calls of one callback. The two lists stay
 * index-aligned because post appends to both and cancelRequests removes the same index from both.
 * Phones the caller URL-encoded are decoded once before they go into the form.
 */
package com.jalvirix.net;

import android.content.Context;

import com.jalvirix.common.config.AppConstants;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import static com.jalvirix.net.HttpHelper.params;

/**
 * 用户: sign-up, verify codes, password, phone, nickname, version check (RequestType.USER).
 */
public class UserService {

    /** calls made through this object, with their callbacks, for cancelRequests */
    private final List<Call> calls = new ArrayList<Call>();
    /**
     * Index-aligned with calls: entry i is the callback passed with call i, and cancelRequests
     * compares it by identity.
     */
    private final List<ApiCallbacks.ResponseCallback> callbacks = new ArrayList<ApiCallbacks.ResponseCallback>();

    /** POST to url with no fields of its own. */
    public Call request(Context context, String url, ApiCallbacks.ResponseCallback callback) {
        // No fields are passed, but the call is still recorded, so cancelRequests can reach it
        // like any other.
        return post(url, null, callback);
    }

    public Call checkVersion(String version, ApiCallbacks.ResponseCallback callback) {
        return post(AppConstants.URL_UPDATE, params("version", version), callback);
    }

    // 注册

    /** phone: encrypted and URL-encoded by the caller */
    public Call requestVerifyCode(String phone, ApiCallbacks.ResponseCallback callback) {
        // Only the send-code requests (this, sendVerifyCode, sendBindCode, sendVerificationCode)
        // decode the phone; register, login and the check calls pass phone exactly as given.
        return post(AppConstants.URL_REGISTER_CODE, params("mobile", decode(phone)), callback);
    }

    public Call register(String phone, String code, String password, String recommendCode,
                         ApiCallbacks.ResponseCallback callback) {
        // recommendCode goes out as "recommendcode" beside the other three fields; none of the
        // values is checked for null or empty here.
        return post(AppConstants.URL_REGISTER, params("mobile", phone, "code", code, "password", password,
                "recommendcode", recommendCode), callback);
    }

    public Call socialLogin(String accessToken, String openId, String loginType, ApiCallbacks.ResponseCallback callback) {
        return post(AppConstants.URL_SOCIAL_LOGIN, params("accesstoken", accessToken, "openid", openId,
                "logintype", loginType), callback);
    }

    // 找回密码

    /** phone: encrypted and URL-encoded by the caller */
    public Call sendVerifyCode(String phone, ApiCallbacks.ResponseCallback callback) {
        return post(AppConstants.URL_RESET_CODE, params("mobile", decode(phone)), callback);
    }

    public Call checkVerifyCode(String phone, String code, ApiCallbacks.ResponseCallback callback) {
        return post(AppConstants.URL_CHECK_CODE, params("mobile", phone, "code", code), callback);
    }

    public Call verifyIdentity(String phone, String code, String realName, ApiCallbacks.ResponseCallback callback) {
        return post(AppConstants.URL_VERIFY_IDENTITY, params("mobile", phone, "code", code, "realname", realName),
                callback);
    }

    /** password: encrypted by the caller */
    public Call login(String phone, String password, ApiCallbacks.ResponseCallback callback) {
        return post(AppConstants.URL_LOGIN, params("mobile", phone, "password", password), callback);
    }

    /** password: encrypted by the caller */
    public Call resetPassword(String phone, String code, String password, ApiCallbacks.ResponseCallback callback) {
        return post(AppConstants.URL_RESET_PASSWORD, params("mobile", phone, "code", code, "password", password),
                callback);
    }

    // 第三方账号绑定手机号

    /** phone: encrypted and URL-encoded by the caller */
    public Call sendBindCode(String phone, ApiCallbacks.ResponseCallback callback) {
        return post(AppConstants.URL_BIND_CODE, params("mobile", decode(phone)), callback);
    }

    public Call checkBindPhone(String phone, String code, ApiCallbacks.ResponseCallback callback) {
        return post(AppConstants.URL_BIND_CHECK, params("mobile", phone, "code", code), callback);
    }

    /** password: encrypted by the caller */
    public Call bindAccount(String phone, String code, String password, String openId,
                            ApiCallbacks.ResponseCallback callback) {
        return post(AppConstants.URL_BIND, params("mobile", phone, "code", code, "password", password,
                "openid", openId), callback);
    }

    public Call commitFeedback(Context context, String content, ApiCallbacks.ResponseCallback callback) {
        return post(AppConstants.URL_FEEDBACK, params("content", content), callback);
    }

    // 个人信息

    public Call updateNickName(Context context, String nickName, ApiCallbacks.ResponseCallback callback) {
        return post(AppConstants.NICKNAME_URL, params("nickname", nickName), callback);
    }

    public Call changePassword(Context context, String oldPassword, String newPassword,
                               ApiCallbacks.ResponseCallback callback) {
        return post(AppConstants.PASSWORD_URL, params("oldpassword", oldPassword, "newpassword", newPassword), callback);
    }

    /** phone: encrypted and URL-encoded by the caller */
    public Call sendVerificationCode(Context context, String phone, ApiCallbacks.ResponseCallback callback) {
        return post(AppConstants.VERIFICATION_URL, params("mobile", decode(phone)), callback);
    }

    public Call modifyPhone(Context context, String phone, String code, String password,
                            ApiCallbacks.ResponseCallback callback) {
        return post(AppConstants.MODIFY_PHONE_URL, params("mobile", phone, "code", code, "password", password), callback);
    }

    /** Cancels the calls made through this object for that callback. */
    public synchronized void cancelRequests(Context context, ApiCallbacks.ResponseCallback callback) {
        // Walks from the end so that removing index i never shifts entries not yet checked; with
        // matches at 0 and 2, index 2 goes first and index 0 stays where it was.
        for (int i = calls.size() - 1; i >= 0; i--) {
            // Identity, not equals: only the very callback instance passed to post matches.
            if (callbacks.get(i) == callback) {
                // Entries leave the lists only here; the Call is removed and cancelled before the
                // callback at the same index, so the lists stay aligned.
                calls.remove(i).cancel();
                callbacks.remove(i);
            }
        }
    }

    private synchronized Call post(String url, Map<String, String> fields, ApiCallbacks.ResponseCallback callback) {
        // The Call is recorded with its callback before it is returned, under the lock
        // cancelRequests also holds, so a cancel cannot run between the add to calls and the add
        // to callbacks.
        Call call = HttpHelper.post(url, fields, callback);
        calls.add(call);
        callbacks.add(callback);
        return call;
    }

    /** The caller URL-encoded the value; the form encodes it again, so it is decoded here once. */
    private static String decode(String value) {
        try {
            // Turns %XX escapes back into characters read as UTF-8, and '+' into a space.
            return URLDecoder.decode(value, "utf-8");
        } catch (UnsupportedEncodingException e) {
            // Should UTF-8 be unsupported, the value is sent still encoded.
            return value;
        }
    }
}
