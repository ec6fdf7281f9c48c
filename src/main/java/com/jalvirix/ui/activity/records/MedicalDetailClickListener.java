/*
 * Click handler for the two buttons of a popup on MedicalDetailActivity: each button first
 * dismisses the popup, then calls openAnalyzeReport or openMedicalInfo on the activity.
 */
package com.jalvirix.ui.activity.records;

import android.view.View;
import android.widget.PopupWindow;

import com.jalvirix.R;
import com.jalvirix.common.helper.Logger;

class MedicalDetailClickListener implements View.OnClickListener {
    final MedicalDetailActivity activity;
    final PopupWindow popupWindow;

    MedicalDetailClickListener(MedicalDetailActivity activity, PopupWindow menuWindow) {
        this.activity = activity;
        this.popupWindow = menuWindow;
    }

    @Override
    public void onClick(View v) {
        // Clicks from any other view id match no case, so nothing happens and the popup stays
        // open.
        switch (v.getId()) {
            case R.id.btn_unscramble:
                Logger.debug("MedicalDetailActivity", " btn_unscramble ");
                popupWindow.dismiss();
                activity.openAnalyzeReport();
                break;
            case R.id.btn_modify:
                Logger.debug("MedicalDetailActivity", " btn_modify ");
                popupWindow.dismiss();
                activity.openMedicalInfo();
                break;
        }
    }
}
