/*
 * Opens the add-card screen in edit mode for one row, with request code 7 and an edit title, and
 * records that card's mid in the static MedicalCardAdapter.selectedValue.
 */
package com.jalvirix.ui.adapter;

import android.view.View;

import com.jalvirix.ui.activity.user.AddMedicalcardActivity;

class EditCardClickListener implements View.OnClickListener {
    final MedicalCardAdapter adapter;
    final int position;

    EditCardClickListener(MedicalCardAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        adapter.startActivityWithResult(AddMedicalcardActivity.class, 7, "修改就诊卡");
        MedicalCardAdapter.selectedValue = adapter.cards.get(position).mid + "";
    }
}
