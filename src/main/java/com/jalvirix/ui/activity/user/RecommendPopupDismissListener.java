/*
 * Resets RecommendActivity's window alpha to 1, fully opaque, when the popup is dismissed.
 */
package com.jalvirix.ui.activity.user;

import android.view.WindowManager;
import android.widget.PopupWindow;

class RecommendPopupDismissListener implements PopupWindow.OnDismissListener {
    final RecommendActivity activity;

    RecommendPopupDismissListener(RecommendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss() {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = 1f;
        // The changed params take effect only once they are passed back through setAttributes.
        activity.getWindow().setAttributes(params);
    }
}
