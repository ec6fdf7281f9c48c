/*
 * Base activity that adds itself to ActivityManager2 from onCreate to onDestroy and gives
 * subclasses login checks, a background-timeout gesture-lock flow, posted dialogs, toasts and
 * permission requests. onStop writes when the app left the foreground to AppConfig.lastStopTime,
 * checkSessionTimeout reads it and sets AppConfig.gestureCheckPending, and checkGestureLock acts
 * on that flag, so they only work in that order. Loading, session-dialog and toast work is wrapped
 * in small Runnable tasks posted to the shared handler; those tasks read and write this activity's
 * loadingDialog and crowdedDialog fields, so show and hide requests run in posting order.
 */
package com.jalvirix.ui.base;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.jalvirix.R;
import com.jalvirix.common.AppConfig;
import com.jalvirix.common.helper.ActivityManager2;
import com.jalvirix.common.helper.Logger;
import com.jalvirix.dao.UserDao;
import com.jalvirix.common.utils.JsonUtils;
import com.jalvirix.entities.UserInfo;
import com.jalvirix.ui.activity.user.GestureLockActivity;
import com.jalvirix.ui.activity.user.GestureSetUpActivity;
import com.jalvirix.ui.activity.user.LoginActivity;
import com.jalvirix.ui.view.LoadingDialog;

import java.util.List;

import org.json.JSONObject;

public class BaseActivity2 extends FragmentActivity {
    protected static final String FILTER_TAG = "filter";
    protected static final int REQUEST_GESTURE_CODE = 101;
    protected static final int REQUEST_PERMISSION_CODE = 110;
    private static final String TAG = "BaseFragmentActivity";
    /**
     * Package-private so the posted tasks can set and dismiss it; only ShowCrowdedDialogTask
     * assigns it, so it stays null until a session dialog is first built.
     */
    Dialog crowdedDialog;
    /**
     * Created while the activity is constructed on the main thread, so every task posted through
     * it runs there, one after another in posting order.
     */
    protected Handler handler = new Handler();
    /**
     * Created lazily by ShowLoadingTask on the first show and reused by every later show and hide.
     */
    protected LoadingDialog loadingDialog = null;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        ActivityManager2.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed right away, before this activity is unregistered; a subclass's
        // own hideCrowdedDialog still runs for the dialog it keeps.
        if (crowdedDialog != null && crowdedDialog.isShowing()) {
            crowdedDialog.dismiss();
        }
        hideCrowdedDialog();
        ActivityManager2.removeActivity(this);
        super.onDestroy();
    }

    @TargetApi(19)
    protected void enableTranslucentStatus() {
        // The window flag is added only on API 19 and up; older devices keep their window
        // unchanged.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(67108864);
        }
    }

    protected boolean isLoggedIn() {
        boolean loggedIn = false;
        UserInfo user = UserDao.findFirstByState0(this);
        boolean hasUser = user != null;
        // state 0 marks a logged-in user
        if (user != null && user.getState() == 0) {
            loggedIn = true;
        }
        // Both a missing user and a user in any other state give false.
        return hasUser ? loggedIn : false;
    }

    protected boolean isAppOnTop() {
        String packageName = getPackageName();
        // Only the topmost task is requested; the app counts as on top when that task's top
        // activity component string contains this package name.
        List<ActivityManager.RunningTaskInfo> runningTasks = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1);
        boolean onTop = runningTasks != null && runningTasks.size() > 0 && runningTasks.get(0).topActivity.toString().contains(packageName);
        Logger.d(TAG, "isTopTask : " + onTop);
        return onTop;
    }

    protected boolean checkSessionTimeout() {
        long lastStopTime = AppConfig.lastStopTime;
        // Example: stopped at time t and checked at t + 400000 ms gives true, at t + 200000 ms
        // gives false; a lastStopTime of zero means no stop was recorded and always gives false.
        long elapsed = System.currentTimeMillis() - lastStopTime;
        // five minutes in the background
        if (lastStopTime == 0 || elapsed <= 300000L) {
            return false;
        }
        // Setting the pending flag and clearing the stop time makes one background period report a
        // timeout only once; checkGestureLock later acts on the flag.
        AppConfig.gestureCheckPending = true;
        AppConfig.lastStopTime = 0;
        return true;
    }

    @Override
    protected void onStop() {
        // If another screen of this app is still on top, the clock is cleared, so moving between
        // the app's own screens never starts a timeout; only leaving the app records a stop time.
        if (isAppOnTop()) {
            AppConfig.lastStopTime = 0;
        } else {
            AppConfig.lastStopTime = System.currentTimeMillis();
        }
        super.onStop();
    }

    protected void checkGestureLock() {
        if (AppConfig.gestureCheckPending) {
            // Users with a stored gesture get the lock screen, the rest get the set-up screen;
            // both are started with REQUEST_GESTURE_CODE so the result returns to
            // onActivityResult.
            if (shouldShowGestureLock()) {
                startGestureLock(true);
            } else {
                startGestureSetUp();
            }
        }
    }

    public void startGestureSetUp() {
        Intent intent = new Intent();
        intent.setClass(this, GestureSetUpActivity.class);
        intent.setFlags(536870912);
        startActivityForResult(intent, REQUEST_GESTURE_CODE);
    }

    protected boolean shouldShowGestureLock() {
        boolean show = false;
        // Besides answering, a found lock marks the lock as active and keeps the check pending in
        // AppConfig.
        if (hasGestureLockSet()) {
            show = true;
            AppConfig.gestureLockActive = true;
            AppConfig.gestureCheckPending = true;
        }
        return show;
    }

    protected boolean hasGestureLockSet() {
        boolean hasLock = false;
        UserInfo user = UserDao.findOne(this, "state=0", null, false);
        if (user != null) {
            String userId = user.uid;
            SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            // Preference keys are per user, built by appending the uid; either a true flag or any
            // stored gesture string counts as a lock.
            if (defaultSharedPreferences.getBoolean("gesture_lock_FLAG" + userId, false) || defaultSharedPreferences.getString("gesture_lock" + userId, null) != null) {
                hasLock = true;
            }
        }
        return hasLock;
    }

    protected void startGestureLock(boolean forResult) {
        Intent intent = new Intent(this, GestureLockActivity.class);
        intent.setFlags(536870912);
        if (forResult) {
            startActivityForResult(intent, REQUEST_GESTURE_CODE);
        } else {
            startActivity(intent);
        }
    }

    protected void showLoadingDialog(Context context) {
        // Posting rather than showing at once lets callers on other threads use this and keeps
        // show and hide in call order.
        this.handler.post(new ShowLoadingTask(this, context));
    }

    protected void hideLoadingDialog() {
        this.handler.post(new HideLoadingTask(this));
    }

    public void updateState(int state) {
        UserInfo user = UserDao.findFirstByState0(this);
        if (user != null) {
            user.setState(state);
            UserDao.update(this, user, "state");
        }
    }

    public void redirectToLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.setFlags(536870912);
        intent.setFlags(67108864);
        startActivity(intent);
        // After the login screen is started, ActivityManager2 is asked to finish its registered
        // activities and then this one is finished too.
        ActivityManager2.finishAll(this);
        finish();
    }

    protected boolean handleErrorResponse(String response) {
        // Returns false, leaving the response to the caller, unless it signals an expired login
        // and parses as JSON; then a session dialog whose button logs the user out is posted and
        // true is returned.
        if (!JsonUtils.isLoginExpired(response)) {
            return false;
        }
        JSONObject object = JsonUtils.parse(response);
        if (object == null) {
            return false;
        }
        object.optString("msg");
        showCrowdedDialog(this, new LoginClickListener(this));
        return true;
    }

    protected void showCrowdedDialog(Context context, View.OnClickListener onClickListener) {
        Logger.d(TAG, "showByCrowdedOfflineDialog");
        // The dialog is only built later on the handler; a request made while one is still showing
        // creates nothing new.
        this.handler.post(new ShowCrowdedDialogTask(this, context, onClickListener));
    }

    public void hideCrowdedDialog() {
        this.handler.post(new HideCrowdedDialogTask(this));
    }

    protected void showToast(Context context, int messageResId, boolean isLong) {
        this.handler.post(new ActivityToastIntTask(this, context, messageResId));
    }

    protected void showMessage(Context context, String message, boolean isLong) {
        this.handler.post(new ActivityToastTextTask(this, context, message));
    }

    /**
     * Returns false when nothing or a non-EditText has focus. Bounds are strict: an EditText at
     * window (100, 200) sized 300 by 50 gives false for a touch at (150, 220) and true for (50,
     * 220) or exactly x = 100.
     */
    protected boolean isOutsideEditText(View view, MotionEvent motionEvent) {
        if (view == null || !(view instanceof EditText)) {
            return false;
        }
        int[] location = new int[]{0, 0};
        view.getLocationInWindow(location);
        int left = location[0];
        int top = location[1];
        return !(motionEvent.getX() > ((float) left) && motionEvent.getX() < ((float) (view.getWidth() + left)) && motionEvent.getY() > ((float) top) && motionEvent.getY() < ((float) (view.getHeight() + top)));
    }

    protected void showConfirmDialog(String message, DialogInterface.OnClickListener onClickListener) {
        // The negative button has no listener, so pressing it only closes the dialog.
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(R.string.sure, onClickListener).setNegativeButton(R.string.cancel, null).create().show();
    }

    public void requestPermission(String permission) {
        // When already granted the hook runs at once; otherwise the answer to the system prompt
        // arrives in onRequestPermissionsResult with REQUEST_PERMISSION_CODE, which this class
        // does not override.
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                ActivityCompat.requestPermissions(this, new String[]{permission}, REQUEST_PERMISSION_CODE);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{permission}, REQUEST_PERMISSION_CODE);
            }
        } else {
            onPermissionGranted(permission);
        }
    }

    /**
     * Empty hook for subclasses; requestPermission calls it only when the permission is already
     * granted.
     */
    protected void onPermissionGranted(String permission) {

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        if (motionEvent.getAction() != MotionEvent.ACTION_DOWN) {
            // Events other than a down skip the keyboard check: the window gets them first and
            // onTouchEvent only sees those it did not consume.
            return getWindow().superDispatchTouchEvent(motionEvent) ? true : onTouchEvent(motionEvent);
        } else {
            // hide the keyboard when touching outside the focused EditText
            View currentFocus = getCurrentFocus();
            if (isOutsideEditText(currentFocus, motionEvent) && currentFocus != null) {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                }
            }
            // The down event is still dispatched as usual after the keyboard is hidden, so the
            // touched view receives it.
            return super.dispatchTouchEvent(motionEvent);
        }
    }
}
