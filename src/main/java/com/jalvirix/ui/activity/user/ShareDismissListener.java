/*
 * Sets the activity window's alpha back to 1.0 when the share popup is dismissed.
 */
package com.jalvirix.ui.activity.user;

import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * Restores the window's opacity when the share popup closes.
 */
class ShareDismissListener implements PopupWindow.OnDismissListener {

    final InfoMessageDetailActivity activity;

    ShareDismissListener(InfoMessageDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss() {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = 1.0f;
        // The new alpha applies only once the attributes are passed back to setAttributes.
        activity.getWindow().setAttributes(params);
    }
}
