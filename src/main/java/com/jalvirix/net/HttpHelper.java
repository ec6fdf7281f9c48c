/*
 * Sends every call of the service classes as an asynchronous POST through one shared OkHttp
 * client. request and post build a form body, and upload builds a multipart body with one file
 * part. Both first pass the caller's fields through withSession, which puts the stored user's uid
 * and ticket ahead of them. enqueue hands the request to OkHttp and relays the outcome to the
 * callback.
 */
package com.jalvirix.net;

import com.jalvirix.dao.UserDao;
import com.jalvirix.entities.UserInfo;
import com.jalvirix.ui.MyApplication;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 网络请求。Every request is a POST to one of the URL constants (AppConstants, ApiConstants),
 * its fields form-encoded, carrying the signed-in user's "uid" and "ticket" (when one is signed
 * in; fields the caller passes win). The answer goes to the callback on OkHttp's thread.
 */
public class HttpHelper {

    /**
     * All requests share this one client, and with it one connection pool and these timeouts: 15 s
     * to connect, 20 s between reads and 30 s between writes.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build();

    /**
     * POST the params (may be null) to url, with the headers (may be null).
     */
    public static Call request(String url, Map<String, String> params, Map<String, String> headers,
                               ApiCallbacks.ResponseCallback callback) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> field : withSession(params).entrySet()) {
            // A null field value goes out as an empty string, e.g. {"remark": null} is sent as
            // remark=.
            form.add(field.getKey(), field.getValue() == null ? "" : field.getValue());
        }
        Request.Builder request = new Request.Builder().url(url).post(form.build());
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                // header() replaces an earlier value of the same name, so each entry yields one
                // header.
                request.header(header.getKey(), header.getValue());
            }
        }
        return enqueue(request.build(), callback);
    }

    static Call post(String url, Map<String, String> params, ApiCallbacks.ResponseCallback callback) {
        return request(url, params, null, callback);
    }

    static Call upload(String url, Map<String, String> params, File file, String fileName,
                       ApiCallbacks.ResponseCallback callback) {
        // The parts hold the same session and caller fields as request, followed by one part named
        // "file" that carries the file's bytes under fileName.
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> field : withSession(params).entrySet()) {
            body.addFormDataPart(field.getKey(), field.getValue() == null ? "" : field.getValue());
        }
        body.addFormDataPart("file", fileName,
                RequestBody.create(MediaType.parse("application/octet-stream"), file));
        return enqueue(new Request.Builder().url(url).post(body.build()).build(), callback);
    }

    /**
     * Returns the call at once, so the caller can cancel it. The callback may be null, and it runs
     * later on an OkHttp worker thread.
     */
    private static Call enqueue(Request request, final ApiCallbacks.ResponseCallback callback) {
        Call call = CLIENT.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    callback.onFailure(call, e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (callback != null) {
                        callback.onResponse(call, response);
                    }
                } finally {
                    // The response is closed as soon as onResponse returns, so a callback must
                    // read the body inside onResponse and not later on another thread.
                    response.close();
                }
            }
        });
        return call;
    }

    /** fields as name, value, name, value... */
    static Map<String, String> params(String... namesAndValues) {
        Map<String, String> fields = new LinkedHashMap<String, String>();
        // Reads the array in pairs. A lone last name is dropped, and a repeated name keeps its
        // first position but takes the later value, e.g. params("a","1","a","2","b") gives {a=2}.
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            fields.put(namesAndValues[i], namesAndValues[i + 1]);
        }
        return fields;
    }

    private static Map<String, String> withSession(Map<String, String> params) {
        Map<String, String> fields = new LinkedHashMap<String, String>();
        // The stored user is looked up on every request, so signing in or out takes effect on the
        // next call. With no user, only the caller's fields are sent.
        UserInfo user = UserDao.findFirstByState0(MyApplication.getAppContext());
        if (user != null) {
            fields.put("uid", user.getUid());
            fields.put("ticket", user.getTicket());
        }
        if (params != null) {
            // Caller fields go in after the session fields, so a passed "uid" or "ticket" replaces
            // the stored one.
            fields.putAll(params);
        }
        return fields;
    }
}
