package com.jalvirix.net;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 网络回调。
 */
public class ApiCallbacks {

    /**
     * The answer to one request, called on OkHttp's thread: the implementer posts to the UI
     * thread itself where it touches views.
     */
    public interface ResponseCallback {
        void onFailure(Call call, IOException e);

        void onResponse(Call call, Response response) throws IOException;
    }

    /**
     * 上传文件: a multipart POST of the params plus the file (part "file", named fileName).
     */
    public static Call uploadFile(String url, Map<String, String> params, File file, String fileName,
                                  ResponseCallback callback) {
        return HttpHelper.upload(url, params, file, fileName, callback);
    }
}
