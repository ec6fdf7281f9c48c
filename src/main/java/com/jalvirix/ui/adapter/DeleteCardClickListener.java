/*
 * Opens the confirmation dialog for deleting one card row. Any dialog the adapter is already
 * showing is dismissed first, and a new one is built from the delete layout. Both of its buttons
 * share one DeleteConfirmListener, which carries this listener's adapter and position onward.
 */
package com.jalvirix.ui.adapter;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jalvirix.R;

class DeleteCardClickListener implements View.OnClickListener {
    final MedicalCardAdapter adapter;
    final LayoutInflater inflater;
    final int position;

    DeleteCardClickListener(MedicalCardAdapter adapter, LayoutInflater inflater, int position) {
        this.adapter = adapter;
        this.inflater = inflater;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (adapter.dialog != null && adapter.dialog.isShowing()) {
            adapter.dialog.dismiss();
        }

        adapter.dialog = new Dialog(adapter.activity, R.style.dialog);

        View root = inflater.inflate(R.layout.activity_user_deletemedicalcard, null);

        // The dialog is three quarters of the screen width: on a 1080-pixel screen, 1080 × 0.75 =
        // 810 pixels.
        int screenWidth = Math.round(MedicalCardAdapter.getScreenWidth(adapter.activity) * 0.75f);

        LinearLayout.LayoutParams mParam = new LinearLayout.LayoutParams(
                screenWidth,   // width
                ViewGroup.LayoutParams.WRAP_CONTENT     // height
        );

        // Back or a touch outside closes the dialog without any request being sent.
        adapter.dialog.setCancelable(true);
        adapter.dialog.setCanceledOnTouchOutside(true);

        adapter.dialog.show();
        adapter.dialog.getWindow().setContentView(root, mParam);

        View btnSure = root.findViewById(R.id.userout_btn_sure);
        View btnCancel = root.findViewById(R.id.userout_btn_cancel);

        DeleteConfirmListener listener = new DeleteConfirmListener(this);

        btnSure.setOnClickListener(listener);
        btnCancel.setOnClickListener(listener);
    }
}
