/*
 * Base screen that routes its UI requests through handler2: the loading dialog, toasts, the login
 * redirect and the offline dialog are each posted as a small Runnable, so network callbacks can
 * ask for them from their own thread. A static count of started screens and the onStop check feed
 * AppConfig.leaveTime. checkSessionTimeout turns that stamp into the gesture-lock flags, and
 * checkGestureLock acts on them. The class also tracks OkHttp calls by tag so they can be
 * cancelled, and hides the keyboard when a press lands outside the focused EditText.
 */
package com.jalvirix.ui.base;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.jalvirix.R;
import com.jalvirix.common.AppConfig;
import com.jalvirix.common.helper.ActivityManager2;
import com.jalvirix.common.helper.Logger;
import com.jalvirix.common.helper.NetworkUtils;
import com.jalvirix.common.utils.JsonUtils;
import com.jalvirix.dao.UserDao;
import com.jalvirix.entities.UserInfo;
import com.jalvirix.net.ApiCallbacks;
import com.jalvirix.ui.view.LoadingDialog;
import com.tencent.stat.StatService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONObject;

public class BaseActivity extends BaseActivity2 {
    private static final String TAG = "BaseActivity";
    protected static final String FILTER_EXTRA = "filter";
    /**
     * The request code of requestPermission.
     */
    protected static final int PERMISSION_REQUEST_CODE = 110;
    protected static final int REQUEST_CODE_PICK_IMAGE = 101;
    /**
     * When false, onStop leaves AppConfig.leaveTime untouched; finish() clears it, so a screen
     * that closes itself never starts or resets the away timer.
     */
    protected boolean recordLeaveTime = true;
    /**
     * Static, so it is shared by all screens built on this class: onStart adds one, onStop
     * subtracts one, and isAppOnTop needs it above zero.
     */
    private static int startedCount = 0;
    /**
     * Created on the first showLoadingDialog from that call's context and reused afterwards;
     * onDestroy and DismissLoadingRunnable close it.
     */
    protected LoadingDialog loadingDialog2 = null;
    Dialog dialog;
    @SuppressLint({"HandlerLeak"})
    public Handler handler2 = new BaseActivityHandler(this);
    protected static final int MSG_REFRESH = 1001;
    /**
     * Sent by checkGestureLock. That message carries a null obj, so
     * processMessage only hides the loading dialog.
     */
    protected static final int MSG_GESTURE_TIP = 1002;

    /**
     * obj must be null or a JSONObject, since it is cast without a check; anything else throws
     * ClassCastException on handler2's thread.
     */
    protected void processMessage(Message message) {
        JSONObject obj = (JSONObject)message.obj;
        Logger.debug("BaseActivity", "msg.obj2=" + obj);
        if(obj == null || obj.length() == 0) {
            this.hideLoadingDialog();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Orientation 1 is portrait, which locks every screen built on this class upright.
        this.setRequestedOrientation(1);
        // Registered so that ActivityManager2.finishAll and getActivityCount, used by
        // GoToLoginRunnable and killProcessDelayed, include this screen; onDestroy removes it.
        ActivityManager2.addActivity(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        startedCount++;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    protected void onStop() {
        // Decremented before isAppOnTop runs, so this screen no longer counts. Example: screen A
        // opens B. B's onStart runs before A's onStop, so the count goes 1, 2, back to 1, and
        // leaveTime becomes 0. Pressing Home on A alone drops the count to 0 and stamps the time.
        startedCount--;
        if(this.recordLeaveTime) {
            if(!this.isAppOnTop()) {
                AppConfig.leaveTime = System.currentTimeMillis();
            } else {
                AppConfig.leaveTime = 0L;
            }
        }

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Dismissed right away: hideLoadingDialog only queues it, and the queued task skips a
        // finishing screen.
        if(this.loadingDialog2 != null && this.loadingDialog2.isShowing()) {
            this.loadingDialog2.dismiss();
        }
        ActivityManager2.removeActivity(this);
        super.onDestroy();
    }

    @Override
    public void finish() {
        this.recordLeaveTime = false;
        super.finish();
    }

    @Override
    public void showLoadingDialog(Context context) {
        // Posted, so any thread may call it; ShowLoadingRunnable creates and shows the dialog on
        // handler2's thread.
        this.handler2.post(new ShowLoadingRunnable(this, context));
    }

    @Override
    public void hideLoadingDialog() {
        // Queued behind any pending show, so a show followed at once by a hide leaves the dialog
        // closed.
        this.handler2.post(new DismissLoadingRunnable(this));
    }

    @Override
    public void showToast(Context context, int resId, boolean longDuration) {
        this.handler2.post(new ShowToastIntRunnable(this, context, resId));
    }

    @Override
    public void showMessage(Context context, String message, boolean longDuration) {
        this.handler2.post(new ShowToastRunnable(this, context, message));
    }

    public void showToastMessage(Context context, String message) {
        this.handler2.post(new ShowInfoToastRunnable(this, context, message));
    }

    @Override
    protected boolean isLoggedIn() {
        // Only a row whose getState() is 0 counts; if no row is found, the result is false.
        UserInfo user = UserDao.findFirstByState0(this);
        boolean loggedIn = user != null;
        if(user != null && user.getState() != 0) {
            loggedIn = false;
        }

        return loggedIn;
    }

    protected void showSoftInput(View view) {
        InputMethodManager inputManager = (InputMethodManager)this.getSystemService("input_method");
        inputManager.showSoftInputFromInputMethod(view.getWindowToken(), 2);
    }

    protected void hideSoftInput(View view) {
        InputMethodManager inputManager = (InputMethodManager)this.getSystemService("input_method");
        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    protected boolean canDownloadPdf() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // True on Wi-Fi, or on any network when auto_download_pdf is false. The preference
        // defaults to true, so on mobile data with no setting saved the answer is false.
        boolean autoDownload = preferences.getBoolean("auto_download_pdf", true);
        return NetworkUtils.isWifiConnected(this) || !autoDownload;
    }

    @Override
    protected boolean isAppOnTop() {
        String packageName = this.getPackageName();
        ActivityManager activityManager = (ActivityManager)this.getSystemService("activity");
        // At least one screen of this class must be started, and the top task's top component's
        // text must contain the package name.
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
        return startedCount > 0 && tasks != null && tasks.size() > 0 && tasks.get(0).topActivity.toString().contains(packageName);
    }

    @Override
    protected boolean checkSessionTimeout() {
        long leaveTime = AppConfig.leaveTime;
        long elapsed = System.currentTimeMillis() - leaveTime;
        // Away means longer than 300000 ms (5 minutes), and 0 means not away. Example: stamped at
        // t and checked at t+301000 gives elapsed 301000 > 300000, so gestureLockPending is set,
        // the stamp is reset and true is returned. A second call returns false until onStop stamps
        // again.
        if(leaveTime != 0L && elapsed > 300000L) {
            AppConfig.gestureLockPending = true;
            AppConfig.leaveTime = 0L;
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void checkGestureLock() {
        // Acts only after gestureLockPending is set. With a lock saved for the current user it
        // calls startGestureLock(true); otherwise MSG_GESTURE_TIP is sent, but only while the tip
        // has not yet been recorded for that phone.
        if(AppConfig.gestureLockPending) {
            if(this.shouldShowGestureLock()) {
                this.startGestureLock(true);
            } else if(!this.checkGestureTipShown()) {
                this.handler2.sendEmptyMessage(MSG_GESTURE_TIP);
            }
        }

    }

    @Override
    protected boolean shouldShowGestureLock() {
        boolean show = false;
        // Also sets both AppConfig gesture flags when a lock exists; with no lock, the flags are
        // left as they were.
        if(this.hasGestureLockSet()) {
            show = true;
            AppConfig.gestureLockRequired = true;
            AppConfig.gestureLockPending = true;
        }

        return show;
    }

    @Override
    protected boolean hasGestureLockSet() {
        boolean hasLock = false;
        // Reads the per-user key gesture_lock_FLAG followed by uid, e.g. gesture_lock_FLAG42 for
        // uid 42. If there is no state=0 user or no such key, the result is false.
        UserInfo user = UserDao.findOne(this, "state=0", null, false);
        if(user != null) {
            String userId = user.uid;
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            hasLock = preferences.getBoolean("gesture_lock_FLAG" + userId, false);
        }

        return hasLock;
    }

    @Override
    protected void startGestureLock(boolean show) {
    }

    protected boolean checkGestureTipShown() {
        UserInfo user = UserDao.findFirstByState0(this);
        if(user == null) {
            return true;
        }
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        boolean tipped = preferences.getBoolean("is_gesture_tipped" + user.getPhone(), false);
        // The first call for a phone returns false but at once stores true with commit(), so the
        // tip goes out at most once per phone number until the preferences are cleared. With no
        // user the tip counts as shown.
        if(!tipped) {
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("is_gesture_tipped" + user.getPhone(), true).commit();
        }

        return tipped;
    }

    protected Dialog createBottomDialog(int layoutId) {
        LayoutInflater inflater = (LayoutInflater)this.getSystemService("layout_inflater");
        View view = inflater.inflate(layoutId, null);
        Dialog bottomDialog = new Dialog(this, R.style.transparentFrameWindowStyle);
        bottomDialog.setContentView(view, new ViewGroup.LayoutParams(-1, -2));
        Window window = bottomDialog.getWindow();
        window.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.x = 0;
        int screenHeight = window.getWindowManager().getDefaultDisplay().getHeight();
        // Setting y to the full display height pushes the full-width, content-high window to the
        // bottom edge. The dialog is returned unshown, and touching outside it cancels it.
        attributes.y = screenHeight;
        attributes.width = -1;
        attributes.height = -2;
        bottomDialog.onWindowAttributesChanged(attributes);
        bottomDialog.setCanceledOnTouchOutside(true);
        return bottomDialog;
    }

    @Override
    public void updateState(int state) {
        UserInfo user = UserDao.findFirstByState0(this);
        if(user != null) {
            user.setState(state);
            UserDao.update(this, user, new String[0]);
        }

    }

    public void startLoginActivity(Context context) {
        this.handler2.post(new GoToLoginRunnable(this, context));
    }

    @Override
    public boolean handleErrorResponse(String response) {
        // True only when JsonUtils.isLoginExpired recognises the response; in that case the
        // crowded-offline dialog is posted with a ClearStateClickListener, and the return value
        // tells callers the response is handled.
        if(JsonUtils.isLoginExpired(response)) {
            JSONObject json = JsonUtils.parse(response);
            json.optString("msg");
            this.showCrowdedDialog(this, new ClearStateClickListener(this));
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void showCrowdedDialog(Context context, View.OnClickListener listener) {
        Logger.info("BaseActivity", "showByCrowdedOfflineDialog");
        this.handler2.post(new ShowDialogTask(this, context, listener));
    }

    @Override
    public void hideCrowdedDialog() {
        if(this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
        }

    }

    @Override
    protected boolean isOutsideEditText(View view, MotionEvent event) {
        // Only an EditText can be outside; null or any other view gives false. Bounds are strict:
        // for a field at left 0, top 200, 100 wide and 50 high, (50, 225) is inside, but (50, 200)
        // and (50, 250) count as outside.
        boolean outside = false;
        if(view != null && view instanceof EditText) {
            int[] location = new int[]{0, 0};
            view.getLocationInWindow(location);
            int left = location[0];
            int top = location[1];
            int bottom = top + view.getHeight();
            int right = left + view.getWidth();
            if(!(event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom)) {
                outside = true;
            }
        }

        return outside;
    }

    @Override
    protected void showConfirmDialog(String message, DialogInterface.OnClickListener listener) {
        (new AlertDialog.Builder(this)).setMessage(message).setPositiveButton(R.string.sure, listener).setNegativeButton(R.string.cancel, null).create().show();
    }

    @Override
    public void requestPermission(String permission) {
        // 0 is PackageManager.PERMISSION_GRANTED, so a granted permission goes straight to
        // onPermissionGranted; otherwise the answer arrives through onRequestPermissionsResult
        // with PERMISSION_REQUEST_CODE.
        if(ContextCompat.checkSelfPermission(this, permission) != 0) {
            if(!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                ActivityCompat.requestPermissions(this, new String[]{permission}, PERMISSION_REQUEST_CODE);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{permission}, PERMISSION_REQUEST_CODE);
            }
        } else {
            this.onPermissionGranted(permission);
        }

    }

    @Override
    protected void onPermissionGranted(String permission) {
    }

    /**
     * Calls in flight by tag (addRequest), so that cancelCalls can stop them, e.g. in onDestroy.
     */
    private final Map<String, Call> trackedCalls = new HashMap<String, Call>();
    /**
     * The screen that answers the tracked calls (attachCallback).
     */
    protected ApiCallbacks.ResponseCallback attachedCallback;

    protected void attachCallback(ApiCallbacks.ResponseCallback callback) {
        this.attachedCallback = callback;
    }

    protected void addRequest(String tag, Call call) {
        // Reusing a tag replaces the stored Call without cancelling the old one, so only the
        // newest can be cancelled by tag. The map is a plain HashMap, so add and cancel calls from
        // one thread.
        this.trackedCalls.put(tag, call);
    }

    /**
     * Cancels the call tracked under tag, if it is still running, and forgets it.
     */
    protected void cancelCalls(String tag) {
        Call call = this.trackedCalls.remove(tag);
        if(call != null && !call.isCanceled()) {
            call.cancel();
        }
    }

    protected void cancelCalls() {
        for(Call call : this.trackedCalls.values()) {
            if(!call.isCanceled()) {
                call.cancel();
            }
        }
        this.trackedCalls.clear();
    }

    protected void killProcessDelayed() {
        // Acts only when this is the last screen ActivityManager2 tracks; after 500 ms,
        // KillProcessRunnable ends the process. new Handler() needs a looper on the calling
        // thread, so call this from the UI thread.
        if(ActivityManager2.getActivityCount() == 1) {
            Handler handler = new Handler();
            handler.postDelayed(new KillProcessRunnable(this), 500L);
        }

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getAction();
        boolean handled;
        // Action 0 is ACTION_DOWN. A press outside the focused EditText first hides the keyboard,
        // then dispatch continues, so the touch still reaches its target; currentFocus cannot be
        // null there.
        if(action == 0) {
            View currentFocus = this.getCurrentFocus();
            if(this.isOutsideEditText(currentFocus, event)) {
                InputMethodManager inputManager = (InputMethodManager)this.getSystemService("input_method");
                if(inputManager != null) {
                    inputManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                }
            }

            handled = super.dispatchTouchEvent(event);
        } else {
            handled = this.getWindow().superDispatchTouchEvent(event);
            handled = handled ? handled : this.onTouchEvent(event);
        }

        return handled;
    }
}
