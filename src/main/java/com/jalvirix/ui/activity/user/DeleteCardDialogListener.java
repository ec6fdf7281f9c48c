/*
 * Opens a confirmation dialog for deleting the insurance card. It inflates the dialog layout into
 * the activity's emptyView field and shows the dialog at three quarters of the screen width. Both
 * buttons are wired to one DeleteCardConfirmListener, which holds this listener and the dialog.
 */
package com.jalvirix.ui.activity.user;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.jalvirix.R;

class DeleteCardDialogListener implements View.OnClickListener {
    final FriendInfoActivity activity;

    DeleteCardDialogListener(FriendInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Each click inflates a fresh view and overwrites emptyView, so the field always refers to
        // the latest dialog's content.
        activity.emptyView = activity.inflater.inflate(R.layout.activity_user_deleteinsurancecard, null);
        Dialog d = new Dialog(activity, R.style.dialog);
        // Example: a screen 1080 px wide gives Math.round(810.0f) = 810 px.
        int width = Math.round(FriendInfoActivity.getScreenWidth(activity) * 0.75f);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
        d.setCancelable(true);
        d.show();
        d.setCanceledOnTouchOutside(true);
        // The layout params fix the width, while the height wraps the content.
        d.getWindow().setContentView(activity.emptyView, lp);
        Button sureButton = (Button) activity.emptyView.findViewById(R.id.userout_btn_sure);
        Button cancelButton = (Button) activity.emptyView.findViewById(R.id.userout_btn_cancel);
        // One listener instance serves both buttons and tells them apart by view id.
        DeleteCardConfirmListener listener = new DeleteCardConfirmListener(this, d);
        sureButton.setOnClickListener(listener);
        cancelButton.setOnClickListener(listener);
    }
}
