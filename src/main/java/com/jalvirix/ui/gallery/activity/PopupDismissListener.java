/*
 * Runs when the folder popup closes and undoes what onClick did when opening it: the window goes
 * back to full opacity and the arrow returns to its normal icon.
 */
package com.jalvirix.ui.gallery.activity;

import android.view.WindowManager;
import android.widget.PopupWindow;

import com.jalvirix.R;

class PopupDismissListener implements PopupWindow.OnDismissListener {

    final GalleryActivity activity;

    PopupDismissListener(GalleryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss() {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = 1f;
        activity.getWindow().setAttributes(lp);
        activity.arrowView.setImageResource(R.drawable.ic_photoicon);
    }
}
