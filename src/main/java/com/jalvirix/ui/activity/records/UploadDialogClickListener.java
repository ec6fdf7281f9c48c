/*
 * Handles the upload tip dialog. The look button opens the upload progress screen. The confirm
 * button stops the uploader, calls uploadRecords, opens the selected person's medical record and
 * finishes the activity.
 */
package com.jalvirix.ui.activity.records;

import android.view.View;

import com.jalvirix.R;
import com.jalvirix.common.misc.UploaderHelper;

class UploadDialogClickListener implements View.OnClickListener {

    private final UpLoadMedicaRecordActivity activity;

    UploadDialogClickListener(UpLoadMedicaRecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dialog_look) { //查看进度
            this.activity.openUploadProgress();
        } else if (v.getId() == R.id.dialog_confirm) { //确定，退出当前Activity
            UploaderHelper.getInstance().stopUpload();
            this.activity.uploadRecords();
            this.activity.openMedicalRecord(activity.selectedPerson.id + "");
            this.activity.finish();
        }
        // The dialog is dismissed after every click, including clicks on neither button.
        this.activity.tipDialog.dismiss();
    }
}
