/*
 * Base fragment for the app's pages with helpers like BaseActivity2's: a factory choosing the page
 * fragment for a tab type, login checks, posted toasts, loading dialogs run by the host activity,
 * logout with redirect on an expired login, and permission requests. Toasts go through this
 * fragment's own handler, whose pending work onDestroy drops; loading dialogs go through the
 * host's handler instead, so the host must be a BaseActivity2.
 */
package com.jalvirix.ui.base;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import com.jalvirix.common.helper.ActivityManager2;
import com.jalvirix.common.utils.JsonUtils;
import com.jalvirix.dao.UserDao;
import com.jalvirix.entities.UserInfo;
import com.jalvirix.ui.activity.DiscoverFragment;
import com.jalvirix.ui.activity.FamilyFragment;
import com.jalvirix.ui.activity.MainFragment;
import com.jalvirix.ui.activity.PersonCentreFragment;
import com.jalvirix.ui.activity.user.LoginActivity;
import com.jalvirix.ui.activity.MessageCategoryFragment;
import com.jalvirix.ui.activity.ObtainRecordsFragment;

import org.json.JSONObject;

public class BaseFragment extends Fragment {
    protected static final String FILTER_TAG = "filter";
    protected static final int REQUEST_PERMISSION_CODE = 110;
    /**
     * Public so other code can post work tied to this page; anything still queued in it is removed
     * in onDestroy.
     */
    public Handler handler = new Handler();

    public static BaseFragment createFragmentForType(int type) {
        // Types 0 to 4 map to main, message category, family, discover and person centre; any
        // other value, such as 5 or -1, gives ObtainRecordsFragment.
        if (type == 0) {
            return new MainFragment();
        }
        if (type == 2) {
            return new FamilyFragment();
        }
        if (type == 1) {
            return new MessageCategoryFragment();
        }
        if (type == 3) {
            return new DiscoverFragment();
        }
        return type == 4 ? new PersonCentreFragment() : new ObtainRecordsFragment();
    }

    protected boolean isLoggedIn() {
        boolean loggedIn = false;
        UserInfo user = UserDao.findFirstByState0(getActivity());
        boolean hasUser = user != null;
        // state 0 marks a logged-in user
        if (user != null && user.getState() == 0) {
            loggedIn = true;
        }
        return hasUser ? loggedIn : false;
    }

    protected void showToast(Context context, int messageId, boolean isLong) {
        // A null context, as getActivity() gives once the page is detached, drops the toast
        // instead of posting it.
        if (context != null) {
            this.handler.post(new FragmentToastIntTask(this, context, messageId));
        }
    }

    public void showMessage(Context context, String message, boolean isLong) {
        if (context != null) {
            this.handler.post(new FragmentToastTextTask(this, context, message));
        }
    }


    public void showLoading() {
        // The host is cast to BaseActivity2, so any other host activity throws ClassCastException;
        // the dialog is shown through the host's handler, not this fragment's.
        if (getActivity() != null) {
            ((BaseActivity2) getActivity()).showLoadingDialog(getActivity());
        }
    }

    protected void hideLoading() {
        if (getActivity() != null) {
            ((BaseActivity2) getActivity()).hideLoadingDialog();
        }
    }

    protected void updateLoginState(int state) {
        // Selects by state=0 directly; with no such user nothing is written.
        UserInfo user = UserDao.findOne(getActivity(), "state=0", null, false);
        if (user != null) {
            user.setState(state);
            UserDao.update(getActivity(), user, "state");
        }
    }

    protected void redirectToLogin() {
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        intent.setFlags(536870912);
        intent.setFlags(67108864);
        startActivity(intent);
        ActivityManager2.finishAll(getActivity());
        // getActivity() must still be non-null here, as both finish calls use it after the login
        // screen is started.
        getActivity().finish();
    }

    protected void startActivityNewTask(Class clazz) {
        Intent intent = new Intent(getActivity(), clazz);
        intent.setFlags(536870912);
        startActivity(intent);
    }

    public boolean handleLoginError(String response) {
        boolean handled = false;
        // Returns false if the response does not signal an expired login or does not parse;
        // otherwise the server's msg is toasted, the user is set to state 1 and the login screen
        // opens before true is returned.
        if (JsonUtils.isLoginExpired(response)) {
            JSONObject object = JsonUtils.parse(response);
            if (object == null) {
                return false;
            }
            showMessage(getActivity(), object.optString("msg"), true);
            updateLoginState(1);
            redirectToLogin();
            handled = true;
        }
        return handled;
    }

    protected void requestPermission(String permission) {
        if (ContextCompat.checkSelfPermission(getContext(), permission) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permission)) {
                // Requests go through the host activity, so the answer arrives in the activity's
                // onRequestPermissionsResult, not in this fragment's.
                ActivityCompat.requestPermissions(getActivity(), new String[]{permission}, REQUEST_PERMISSION_CODE);
            } else {
                ActivityCompat.requestPermissions(getActivity(), new String[]{permission}, REQUEST_PERMISSION_CODE);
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
    public void onDestroy() {
        // The pager destroys and rebuilds its pages (POSITION_NONE): work a page posted for its
        // old views must not run after it is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
