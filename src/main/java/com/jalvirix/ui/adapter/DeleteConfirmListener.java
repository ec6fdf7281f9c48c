/*
 * Handles both buttons of the delete dialog. Either button dismisses the dialog, and only the sure
 * button goes on to request deletion of the card at the parent listener's position, with
 * DeleteCardCallback taking the reply.
 */
package com.jalvirix.ui.adapter;

import android.view.View;

import com.jalvirix.R;
import com.jalvirix.dao.UserDao;
import com.jalvirix.entities.UserInfo;

import java.util.HashMap;
import java.util.Map;

class DeleteConfirmListener implements View.OnClickListener {
    final DeleteCardClickListener parentListener;

    DeleteConfirmListener(DeleteCardClickListener parentListener) {
        this.parentListener = parentListener;
    }

    @Override
    public void onClick(View v) {
        parentListener.adapter.dialog.dismiss();

        if (v.getId() == R.id.userout_btn_sure) {
            Map<String, String> data = new HashMap<>();
            UserInfo info = UserDao.findFirstByState0(parentListener.adapter.activity);
            data.put("uid", info.getUid());
            data.put("ticket", info.getTicket());
            data.put("riid", parentListener.adapter.user.id + "");
            data.put("mcid", parentListener.adapter.cards.get(parentListener.position).mid + "");

            // The adapter keeps one request in httpRequest, so an earlier call that is not yet
            // cancelled is cancelled before the new one replaces it.
            if (parentListener.adapter.httpRequest != null && !parentListener.adapter.httpRequest.isCanceled()) {
                parentListener.adapter.httpRequest.cancel();
            }

            // The family member id and the card's mid are sent as text through concatenation with
            // "", so for example 42 becomes "42".
            parentListener.adapter.httpRequest = parentListener.adapter.familyData.deleteCard(parentListener.adapter.activity, parentListener.adapter.user.id + "", parentListener.adapter.cards.get(parentListener.position).mid + "", new DeleteCardCallback(this));
        } else if (v.getId() == R.id.userout_btn_cancel) {

        }
    }
}
