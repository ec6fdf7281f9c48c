/*
 * Handles the server reply to marking a message read. Status "0" needs no action, because
 * MessageClickListener already changed and saved the local state. Any other status posts
 * MessageStateErrorRunnable. A failed call dismisses the loading dialog and logs the request.
 */
package com.jalvirix.ui.adapter;

import com.jalvirix.common.helper.Logger;
import com.jalvirix.net.ApiCallbacks;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

class MessageStateCallback implements ApiCallbacks.ResponseCallback {
    final MessageClickListener clickListener;

    MessageStateCallback(MessageClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onFailure(Call request, IOException e) {
        clickListener.adapter.dismissLoading();

        Logger.info("MessageCentreAdaptera",
                "修改消息状态请求失败＝ request : " + request.toString());
    }

    @Override
    public void onResponse(Call request, Response response) throws IOException {
        String content = response.body().string();
        Logger.info("MessageCentreAdaptera",
                "修改消息状态返回实体为＝" + content);
        try {
            JSONObject object = new JSONObject(content);
            String status = object.getString("status");

            if (status.equals("0")) {
                // doNothing
            } else {
                clickListener.adapter.handler.post(new MessageStateErrorRunnable(this, content));
                return;
            }
        } catch (JSONException e1) {
            // A body that is not JSON or has no status key is only logged; no toast is shown.
            e1.printStackTrace();
        }
    }
}
