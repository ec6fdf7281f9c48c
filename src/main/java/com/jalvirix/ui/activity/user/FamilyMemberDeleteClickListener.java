/*
 * Handles a click on a dialog about the member at position. Every click dismisses the dialog. Only
 * a view whose tag is Boolean true deletes that member; an untagged view just closes the dialog.
 */
package com.jalvirix.ui.activity.user;

import android.view.View;

class FamilyMemberDeleteClickListener implements View.OnClickListener {

    final FamilyMemberActivity activity;

    final int position;

    FamilyMemberDeleteClickListener(FamilyMemberActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        activity.dismissDialog();
        // 仅当点击的按钮标记为确认时才删除
        if (v.getTag() != null && (Boolean) v.getTag()) {
            activity.deleteMember(position);
        }
    }
}
