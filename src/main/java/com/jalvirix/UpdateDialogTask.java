/*
 * Runnable that shows the three-field update dialog with accept and reject labels, stores it in
 * the activity's updateDialog field and makes it ignore touches outside it.
 */
package com.jalvirix;

import com.jalvirix.common.utils.CommonUtils;

import org.json.JSONObject;

class UpdateDialogTask implements Runnable {
    final MainActivity mActivity;
    final String message;
    final JSONObject updateInfo;

    UpdateDialogTask(MainActivity activity, String msg, JSONObject info) {
        mActivity = activity;
        message = msg;
        updateInfo = info;
    }

    @Override
    public void run() {
        // UpdateConfirmListener dismisses the dialog through mActivity.updateDialog, so this
        // assignment is what it closes.
        mActivity.updateDialog = CommonUtils.showThreeFieldDialog(mActivity, true,
                message, "接受", "拒绝", R.layout.custom_dialog_update,
                new UpdateConfirmListener(this), new UpdateDismissListener(this));
        mActivity.updateDialog.setCanceledOnTouchOutside(false);
    }
}
