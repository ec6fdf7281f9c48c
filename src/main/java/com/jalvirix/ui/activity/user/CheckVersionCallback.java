/*
 * Handles the version-check reply on the settings screen. It keeps the activity's checking flag
 * and the setCheckingState display in step with each outcome. A reply whose isnewversion is 0
 * reports that the app is current. A reply whose isnewversion is 1 either offers to install an
 * already saved package, when its version matches releaseversion, or deletes the old APK and shows
 * the update dialog. The finally block hides the loading dialog on every response path, including
 * the early return.
 */
package com.jalvirix.ui.activity.user;

import com.jalvirix.common.config.AppConstants;
import com.jalvirix.common.helper.Logger;
import com.jalvirix.common.utils.JsonUtils;
import com.jalvirix.common.utils.UpdateHelper;
import com.jalvirix.net.ApiCallbacks;
import okhttp3.Call;
import okhttp3.Response;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

class CheckVersionCallback implements ApiCallbacks.ResponseCallback {

  final UserSettingsActivity settingsActivity;

  CheckVersionCallback(UserSettingsActivity settingsActivity) {
    this.settingsActivity = settingsActivity;
  }

  @Override public void onFailure(Call call, IOException e) {
    Logger.info("UserSettingsActivity", "" + call.toString());
    // A failure resets both the flag and the displayed checking state, so another check can be
    // started.
    settingsActivity.checking = false;
    UserSettingsActivity.setCheckingState(settingsActivity, false);
    settingsActivity.hideLoadingDialog();
  }

  @Override public void onResponse(Call call, Response response) throws IOException {
    String body = response.body().string();
    Logger.info("UserSettingsActivity", "检测新版本返回实体为＝" + body);
    try {
      JSONObject jsonObject = new JSONObject(body);
      Logger.info("UserSettingsActivity", ""+ jsonObject.getString("data"));
      // data is read as a string and reparsed. getString throws when data is absent, which lands
      // in the catch and resets the checking state.
      String str = jsonObject.getString("data");
      if (jsonObject.getString("status").equals("0")) {
        settingsActivity.hideLoadingDialog();
        JSONObject versionObject = JsonUtils.parse(str);

        // optInt gives 0 when isnewversion is missing or not a number, so such a reply is treated
        // as "already latest".
        int isNewVersion = versionObject.optInt("isnewversion");
        // A value other than 0 or 1 matches neither branch and leaves checking unchanged.
        if (isNewVersion == 0) {
          settingsActivity.checking = false;
          UserSettingsActivity.setCheckingState(settingsActivity, false);
          settingsActivity.showToastMessage(settingsActivity, "已经是最新版本");
        } else if (isNewVersion == 1) {
          String apkVersion = versionObject.optString("releaseversion");
          // If the saved version equals releaseversion, a matching package is assumed present and
          // the install prompt replaces a new download.
          String oldUrl = UpdateHelper.getInstance().getSavedVersionCode(settingsActivity);
          if (oldUrl != null && oldUrl.equals(apkVersion)) {
            // the released version matches the saved one
            settingsActivity.checking = false;
            UserSettingsActivity.setCheckingState(settingsActivity, false);
            // The return still runs the finally block, so the loading dialog is hidden here too.
            settingsActivity.promptInstall();
            return;
          }
          String oldApkPath = AppConstants.UPDATE_APK_PATH;
          File file = new File(oldApkPath);
          // The stale APK at UPDATE_APK_PATH is removed before the dialog is offered, so a later
          // download does not collide with it; a failed delete is only logged.
          if (file.exists()) {
            boolean deleted = file.delete();
            Logger.info("UserSettingsActivity", " the old apk has delete : "+deleted);
          }
          UserSettingsActivity.showUpdateDialog(settingsActivity, versionObject);
        }
      } else {
        settingsActivity.checking = false;
        UserSettingsActivity.setCheckingState(settingsActivity, false);
        Logger.error("UserSettingsActivity", "-----检测版本失败");
        if (!settingsActivity.handleErrorResponse(body)) {
          settingsActivity.showMessage(settingsActivity, "检测版本失败", true);
        }
      }
    } catch (JSONException e) {
      // A parse error resets the checking state without showing any message.
      settingsActivity.checking = false;
      UserSettingsActivity.setCheckingState(settingsActivity, false);
      e.printStackTrace();
    } finally {
      settingsActivity.hideLoadingDialog();
    }
  }
}
