/*
 * Restores the detail window to full opacity when the popup closes. The attributes are read, alpha
 * is changed, and setAttributes applies the change to the window.
 */
package com.jalvirix.ui.activity.user;

import android.view.WindowManager;
import android.widget.PopupWindow;

class MyCollectPopupDismissListener implements PopupWindow.OnDismissListener {

    final MyCollectInfoDetail detail;

    MyCollectPopupDismissListener(MyCollectInfoDetail detail) {
        this.detail = detail;
    }

    @Override
    public void onDismiss() {
        WindowManager.LayoutParams lay = detail.getWindow().getAttributes();
        //恢复成原来的透明度
        lay.alpha = 1.0f;
        detail.getWindow().setAttributes(lay);
    }
}
