/*
 * Handles a tap on a message row. With a network, it marks the message read locally and posts
 * MessageReadRunnable. When the message has a report id above 0 and its riid is a stored family
 * member of the current user, it shows the loading dialog and requests the report detail. In every
 * networked case it also reports the message as read to the server. The replies go to
 * MessageReportCallback and MessageStateCallback.
 */
package com.jalvirix.ui.adapter;

import android.database.DatabaseUtils;
import android.view.View;
import android.widget.Toast;

import com.jalvirix.R;
import com.jalvirix.common.helper.NetworkUtils;
import com.jalvirix.dao.FamilyDao;
import com.jalvirix.dao.MessageDao;
import com.jalvirix.dao.UserDao;
import com.jalvirix.entities.FamilyMember;
import com.jalvirix.entities.Message;
import com.jalvirix.net.FamilyService;
import com.jalvirix.net.RequestBuilder;
import com.jalvirix.ui.view.ToastUtils;

class MessageClickListener implements View.OnClickListener {
    final MessageCentreAdapter adapter;
    final int position;

    MessageClickListener(MessageCentreAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        Message message = adapter.messages.get(position);
        // Without a network nothing changes, not even the local read state.
        if (!NetworkUtils.isNetworkAvailable(adapter.context)) {
            ToastUtils.show(adapter.context, R.string.toast_check_network, Toast.LENGTH_SHORT);
            return;
        }
        // State "1" is what getView draws grey; it is saved before either request is sent, so the
        // row stays read even if both requests fail.
        message.state = "1";

        MessageDao.updateMessage(adapter.context, message);

        adapter.handler.post(new MessageReadRunnable(this));

        FamilyService familyService = new RequestBuilder<FamilyService>()
                .create(RequestBuilder.RequestType.FAMILY);

        // 判断相应的家庭成员是否存在
        String criteria = "userID=" + DatabaseUtils.sqlEscapeString(String.valueOf(UserDao.findFirstByState0(adapter.activity).uid)) + " AND " + "familyid="
                + DatabaseUtils.sqlEscapeString(String.valueOf(message.riid));
        // The lookup matches the current user's uid and the message's riid, both escaped; a null
        // result skips the report request.
        FamilyMember member = FamilyDao.query(adapter.activity,
                criteria, null, false);
        int messageResult = message.mriid;

        // A mriid of 0 or below means there is no report to open, and only the read request is
        // sent.
        if (messageResult > 0 && member != null) {
            adapter.showLoading(adapter.context);

            familyService.getReportDetail(adapter.context, message.riid + "", message.mriid + "",
                    new MessageReportCallback(this, message));
        }

        int mid = message.mid;

        familyService.readRemindMessage(adapter.context, mid + "",
                new MessageStateCallback(this));
        if ("1".equals(message.state)) {

        }
    }
}
