/*
 * Handles the report-detail reply for a tapped message. The loading dialog is dismissed first on
 * both failure and response. An HTTP error, or a reply that JsonUtils does not count as a success,
 * goes to MessageReportErrorRunnable. A good reply is parsed and stored through the adapter, then
 * the record detail is opened and a records-changed event is broadcast.
 */
package com.jalvirix.ui.adapter;

import com.jalvirix.common.core.EventBus;
import com.jalvirix.common.helper.Logger;
import com.jalvirix.common.utils.JsonUtils;
import com.jalvirix.entities.MedicalLRecord;
import com.jalvirix.entities.MedicalRecordAttach;
import com.jalvirix.entities.Message;
import com.jalvirix.net.ApiCallbacks;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

class MessageReportCallback implements ApiCallbacks.ResponseCallback {
    final MessageClickListener clickListener;
    final Message message;

    MessageReportCallback(MessageClickListener clickListener, Message message) {
        this.clickListener = clickListener;
        this.message = message;
    }

    @Override
    public void onFailure(Call request, IOException e) {
        clickListener.adapter.dismissLoading();

        Logger.info("MessageCentreAdaptera",
                "消息查报告请求失败＝ request : " + request.toString());
    }

    @Override
    public void onResponse(Call request, Response response) throws IOException {
        clickListener.adapter.dismissLoading();

        // The body is read once and reused for the success check and the parse.
        String content = response.body().string();
        Logger.info("MessageCentreAdaptera",
                "消息查报告返回实体为＝" + content);

        if (!response.isSuccessful() || !JsonUtils.isSuccess(content)) {
            clickListener.adapter.handler.post(new MessageReportErrorRunnable(this, content));
            return;
        }
        JSONObject json = JsonUtils.parse(content);
        List<MedicalLRecord> medicalLRecords = clickListener.adapter.parseRecord(json, message.riid + "", message.mriid + "");

        Logger.info("MessageCentreAdaptera",
                " medicalLRecord size : " + medicalLRecords.size());

        // parseRecord always returns one record, so this branch runs for every reply that was
        // parsed.
        if (medicalLRecords.size() == 1) {

            // 查报告
            clickListener.adapter.currentRecord = medicalLRecords.get(0);
            List<MedicalRecordAttach> medicalRecordAttaches = clickListener.adapter.parseAttachments(json, clickListener.adapter.currentRecord);

            // The detail screen gets the first attachment's mid, or an empty string when there are
            // no attachments.
            String mid = medicalRecordAttaches.isEmpty() ? ""
                    : medicalRecordAttaches.get(0).mid;

            clickListener.adapter.openRecordDetail(mid, clickListener.adapter.currentRecord);

            // The event is sent after the record and attachments have been saved.
            EventBus.getInstance().notifyRecordsChanged(true);
        }
    }
}
