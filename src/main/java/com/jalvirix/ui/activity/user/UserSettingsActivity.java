/*
 * Runs a version check and sign-out. A tap on the version row starts checkVersion only when no
 * check is running; the checking flag and a disabled row mark a running check, and
 * CheckVersionCallback receives this activity to handle the answer. The static helpers and
 * promptInstall post their view work to handler2 because they may be called off the main thread.
 * Sign-out opens a dialog whose two buttons share one LogoutDialogClickListener, and finish
 * reports the banner state back as "flag2".
 */
package com.jalvirix.ui.activity.user;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalvirix.R;
import com.jalvirix.common.config.AppConstants;
import com.jalvirix.common.utils.CommonUtils;
import com.jalvirix.common.utils.UpdateHelper;
import com.jalvirix.net.RequestBuilder;
import com.jalvirix.net.RequestBuilder.RequestType;
import com.jalvirix.net.UserService;
import com.jalvirix.ui.base.BaseActivity;
import com.jalvirix.ui.view.ConfirmDialog;

import org.json.JSONObject;

/**
 * 设置：检测新版本、退出登录。
 * "flag": the personal tab's codes, 2 = a newer version is known (the banner shows), 1 = none is
 * known; the banner state returns as "flag2" in the same codes.
 */
public class UserSettingsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set as soon as a check starts, so a fast second tap is refused even before handler2 has
     * disabled the row.
     */
    boolean checking;
    boolean updateHandled;
    String updateMessage;
    View updateBanner;
    /**
     * Kept so that onDestroy can cancel the dialog if it is still showing.
     */
    ConfirmDialog updateDialog;
    private View versionRow;

    private UserService userService = new RequestBuilder<UserService>().build(RequestType.USER);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_activity_settings);
        updateBanner = findViewById(R.id.settings_update_banner);
        // Only code 2 shows the banner; a missing extra reads as 0 and hides it, just like 1.
        updateBanner.setVisibility(getIntent().getIntExtra("flag", 0) == 2 ? View.VISIBLE : View.GONE);
        versionRow = findViewById(R.id.settings_version);
        ((TextView) findViewById(R.id.settings_version_name)).setText(CommonUtils.getAppVersionName(this));
        findViewById(R.id.backBtn).setOnClickListener(this);
        versionRow.setOnClickListener(this);
        findViewById(R.id.settings_logout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.backBtn) {
            finish();
        } else if (id == R.id.settings_version) {
            if (!checking) {
                showLoadingDialog(this);
                setCheckingState(this, true);
                userService.checkVersion(CommonUtils.getAppVersionName(this), new CheckVersionCallback(this));
            }
        } else if (id == R.id.settings_logout) {
            Dialog dialog = new Dialog(this);
            View view = View.inflate(this, R.layout.user_dialog_logout, null);
            dialog.setContentView(view);
            // Both buttons share one listener, which holds the dialog it was built with.
            View.OnClickListener listener = new LogoutDialogClickListener(this, dialog);
            view.findViewById(R.id.userout_btn_sure).setOnClickListener(listener);
            view.findViewById(R.id.userout_btn_cancel).setOnClickListener(listener);
            dialog.show();
        }
    }

    /** May be called from a response thread: the row is updated through handler2. */
    static void setCheckingState(final UserSettingsActivity activity, final boolean checking) {
        // The flag changes at once on the calling thread; only the row's enabled state waits for
        // handler2.
        activity.checking = checking;
        activity.handler2.post(new Runnable() {
            @Override
            public void run() {
                // Uses the captured argument rather than the field, so each post applies the state
                // it was called with even if the flag has changed since.
                activity.versionRow.setEnabled(!checking);
            }
        });
    }

    /** versionObject: the version-check answer's data (updateexplain, download). */
    static void showUpdateDialog(UserSettingsActivity activity, JSONObject versionObject) {
        activity.updateHandled = false;
        activity.updateMessage = versionObject.optString("updateexplain");
        // The download link goes to the runnable, while the explanation text is passed through the
        // updateMessage field.
        activity.handler2.post(new ShowUpdateDialogRunnable(activity, versionObject.optString("download")));
    }

    /** The released version was downloaded before: install it. */
    void promptInstall() {
        handler2.post(new Runnable() {
            @Override
            public void run() {
                // Installs from the fixed AppConstants.UPDATE_APK_PATH, so the downloaded apk has
                // to be at that path.
                UpdateHelper.getInstance().installApk(AppConstants.UPDATE_APK_PATH);
            }
        });
    }

    /** The signed-in user is signed out (state 1). */
    void clearSession() {
        updateState(1);
    }

    void openLoginScreen() {
        redirectToLogin();
    }

    @Override
    public void finish() {
        Intent data = new Intent();
        // A visible banner maps to 2 and a hidden one to 1, the same codes as the incoming "flag";
        // a caller that passed nothing gets 1 back.
        data.putExtra("flag2", updateBanner.getVisibility() == View.VISIBLE ? 2 : 1);
        setResult(RESULT_OK, data);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Cancelling a dialog that is still showing before the activity is destroyed keeps its
        // window from outliving the activity.
        if (updateDialog != null && updateDialog.isShowing()) {
            updateDialog.cancel();
        }
        super.onDestroy();
    }
}
