/*
 * Restores the detail activity's window alpha to 1 when its popup closes, so the screen is fully
 * opaque again after any dimming.
 */
package com.jalvirix.ui.activity.records;

import android.view.WindowManager;
import android.widget.PopupWindow;

class PopupDismissListener implements PopupWindow.OnDismissListener {
    final MedicalDetailActivity activity;

    PopupDismissListener(MedicalDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss() {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = 1f;
        activity.getWindow().setAttributes(lp);
    }
}
