/*
 * Handles the update-check response: when the server reports success and a newer version, and the
 * APK already downloaded has a different version or none exists, it deletes that old file, stores
 * the new download URL in UpdateHelper and starts a silent download. A failed request is only
 * logged.
 */
package com.jalvirix.common.utils;

import com.jalvirix.net.ApiCallbacks;
import com.jalvirix.common.helper.Logger;
import okhttp3.Call;
import okhttp3.Response;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

/**
 * check update
 */
class UpdateCheckCallback implements ApiCallbacks.ResponseCallback {
    final UpdateHelper helper;

    UpdateCheckCallback(UpdateHelper helper) {
        this.helper = helper;
    }

    public void onFailure(Call call, IOException e) {
        Logger.d("UpdateHelper", "请求更新失败＝ request : " + call.toString());
    }

    public void onResponse(Call call, Response response) throws IOException {
        // The response body can be read only once, so it is kept in this string for logging and
        // parsing.
        String body = response.body().string();
        Logger.info("UpdateHelper", "检测新版本返回实体为＝" + body);
        if (JsonUtils.isSuccess(body)) {
            JSONObject json = JsonUtils.parse(body);
            // The "data" field arrives as a JSON string, so it is parsed a second time into its
            // own object.
            JSONObject data = JsonUtils.parse(json.optString("data"));

            // 判断是否是最新版本
            if ((data.optInt("isnewversion")) == 1) {

                String downloadVersion = data.optString("releaseversion");

                // Null when no readable APK is at APK_PATH, which always leads to a download.
                String savedVersionCode = helper.getSavedVersionCode(helper.context);

                if (savedVersionCode == null || (!savedVersionCode.equals(downloadVersion))){
                    File file = new File(UpdateHelper.APK_PATH);
                    // The old APK is removed first so the new download does not mix with it.
                    if (file.exists()) {

                        boolean deleted = file.delete();

                        Logger.info("UpdateHelper", " the old apk has delete : " + deleted);

                    }

                    // Written to the static field, so startDownload and any later background
                    // download use this URL.
                    UpdateHelper.downloadUrl = data.optString("download");
                    Logger.info("UpdateHelper", "新版本APK的 download url : " + UpdateHelper.downloadUrl);

                        helper.startDownload();

                }
            }

        }
    }
}
