/*
 * Handles the two buttons of a confirmation dialog on behalf of ImageGridAdapter, carrying the
 * row's position, codes, names, values and category so the confirm button can continue the action
 * that raised the dialog.
 */
package com.jalvirix.ui.adapter;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;

import com.jalvirix.R;

class DialogClickListener implements View.OnClickListener {
    final Dialog dialog;
    final CheckBox checkBox;
    final int mode;
    final int position;
    final String[] codes;
    final String[] names;
    final String[] values;
    final String category;
    final ImageGridAdapter owner;

    DialogClickListener(ImageGridAdapter owner, Dialog dialog, CheckBox checkBox, int mode, int position,String[] codes,
                        String[] names, String[] values, String category) {
        this.owner = owner;
        this.dialog = dialog;
        this.checkBox = checkBox;
        this.mode = mode;
        this.position = position;
        this.codes = codes;
        this.names = names;
        this.values = values;
        this.category = category;
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed on every click, so the cancel button needs no further work.
        dialog.dismiss();
        if (v.getId() == R.id.btn_confirm) {
            // A checked box turns off automatic PDF download on the owner before the action runs;
            // mode 1 opens the image pager and any other mode opens the attachment.
            if (checkBox.isChecked()) {
                owner.setAutoDownloadPdf(false);
            }
            if (mode == 1) {
                owner.openImagePager(position, codes, names, values, category);
            } else {
                owner.onAttachmentOpened(owner.context, category);
            }
        } else if (v.getId() == R.id.btn_cancel) {
        }
    }
}
