/*
 * Handles the reply to a report detail request started from a REMIND item. Before it looks at the
 * reply, it sends the read request, stores state 1 on the clicked message and redraws the list, so
 * the item shows as read even when the reply is an error. A successful reply is stored through the
 * activity as one medical record with its attachments. The record is then posted on with the first
 * attachment's mid, or with an empty id when there are none.
 */
package com.jalvirix.ui.activity.message;

import android.text.TextUtils;

import com.jalvirix.R;
import com.jalvirix.dao.InfoMessageDao;
import com.jalvirix.common.helper.Logger;
import com.jalvirix.common.utils.JsonUtils;
import com.jalvirix.net.ApiCallbacks;
import com.jalvirix.entities.InfoMessage;
import com.jalvirix.entities.MedicalLRecord;
import com.jalvirix.entities.MedicalRecordAttach;

import okhttp3.Call;
import okhttp3.Response;

import java.io.IOException;
import java.util.List;

import org.json.JSONObject;

class ReportDetailCallback implements ApiCallbacks.ResponseCallback {

    final MessageBaseActivity activity;
    final InfoMessage message;
    
    ReportDetailCallback(MessageBaseActivity messageBaseActivity, InfoMessage infoMessage) {
        super();
        activity = messageBaseActivity;
        message = infoMessage;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        activity.hideLoadingDialog();
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        activity.hideLoadingDialog();


        activity.requestMessageRead(message);

        // The message is the adapter's own row object, so setting state here is enough for the
        // redraw below to show it dimmed.
        message.state = 1;
        InfoMessageDao.update(activity,message,"state");

        activity.notifyAdapterChanged();
        // The body is read once and reused for both the success check and the parsing, because a
        // response body can be consumed only once.
        String body = response.body().string();
        // An error reply ends here after showing the server's msg, or a default toast when msg is
        // missing, unless handleErrorResponse has dealt with it.
        if (!(response.isSuccessful() && JsonUtils.isSuccess(body))){
            String errorMessage;
            if (!activity.handleErrorResponse(body)){
                JSONObject jsonObject = JsonUtils.parse(body);
                if(jsonObject != null){
                    errorMessage = jsonObject.optString("msg");
                }else{
                    errorMessage = "";
                }
                if(TextUtils.isEmpty(errorMessage)){
                    activity.showToast(activity, R.string.toast_obtain_info_message_error, true);
                }else{
                    activity.showMessage(activity,errorMessage,true);
                }
            }
            return;
        }

        JSONObject jsonObject =JsonUtils.parse(body);
        if(jsonObject == null){
            return;
        }
        // riid and mriid are turned into text for the record parser, which uses mriid when the
        // reply has no mid.
        String recordKey = ""+message.riid;
        String mriid = ""+message.mriid;

        List<MedicalLRecord> medicalLRecords = activity.parseMedicalRecords(jsonObject,recordKey,mriid);
        Logger.log("MessageBaseActivity"," medicalLRecord size : "+medicalLRecords.size());
        if(medicalLRecords.size() != 1){
            return;
        }
        MedicalLRecord medicalLRecord = medicalLRecords.get(0);

        List<MedicalRecordAttach> attachments = activity.parseAttachments(jsonObject,medicalLRecord);
        String attachId = "";
        if(attachments.isEmpty()){
            attachId = "";
        }else{
            MedicalRecordAttach attach = attachments.get(0);
            attachId = attach.mid;
        }
        activity.notifyRecordReady(attachId,medicalLRecord);
    }
}
