/*
 * Click handler for a dialog that dismisses it on any click and, only for the btn_updatelog
 * button, synchronously commits secondinto=false to the default shared preferences.
 */
package com.jalvirix;

import android.app.Dialog;
import android.preference.PreferenceManager;
import android.view.View;

class SecondIntoDismissListener implements View.OnClickListener {
    final MainActivity mActivity;
    final Dialog mDialog;

    SecondIntoDismissListener(MainActivity activity, Dialog dialog) {
        mActivity = activity;
        mDialog = dialog;
    }

    @Override
    public void onClick(View v) {
        mDialog.dismiss();
        if (v.getId() == R.id.btn_updatelog) {
            mDialog.dismiss();
            PreferenceManager.getDefaultSharedPreferences(mActivity).edit().putBoolean("secondinto", false).commit();
        }
    }
}
