/*
 * Parses the message-centre reply into Message objects, stores them through MessageDao, and posts
 * MessageListRefreshTask to handler2. The screen is then rebuilt from what was stored. The loading
 * dialog is hidden on both paths, and a failed request posts the same refresh, so the screen shows
 * the messages stored earlier.
 */
package com.jalvirix.ui.activity.user;

import com.jalvirix.common.helper.Logger;
import com.jalvirix.common.utils.JsonUtils;
import com.jalvirix.dao.MessageDao;
import com.jalvirix.entities.Message;
import com.jalvirix.net.ApiCallbacks;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 消息列表请求的回调：成功时清空本地消息并保存新的列表，再刷新界面
 */
class MessageListCallback implements ApiCallbacks.ResponseCallback {

    final MessageCentreActivity activity;

    MessageListCallback(MessageCentreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(final Call call, final IOException e) {
        activity.hideLoadingDialog();
        Logger.info("MessageCentreActivity", "消息列表请求失败＝ request : " + call.toString());
        activity.handler2.post(new MessageListRefreshTask(this));
    }

    @Override
    public void onResponse(final Call call, final Response response) throws IOException {
        activity.hideLoadingDialog();
        String result = response.body().string();
        Logger.info("MessageCentreActivity", "消息列表返回实体为＝" + result);

        // The list is built in full before the deletion below, so storage is cleared only after
        // every element of data has been parsed.
        List<Message> messages = new ArrayList<Message>();
        try {
            JSONObject mJsonObject = new JSONObject(result);
            // A status other than "0" does nothing here: no refresh is posted and no message is
            // shown.
            if (mJsonObject.getString("status").equals("0")) {
                JSONArray mJsonArray = mJsonObject.optJSONArray("data");
                int mLength = mJsonArray.length();
                for (int i = 0; i < mLength; i++) {
                    JSONObject object1 = mJsonArray.optJSONObject(i);
                    Message message = JsonUtils.parseMessage(object1);
                    messages.add(message);
                }
                // Delete then insert, so stored messages missing from this reply do not remain; an
                // empty data array leaves the table empty.
                MessageDao.deleteAll(activity);
                MessageDao.insertAll(activity, messages);
                activity.handler2.post(new MessageListRefreshTask(this));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
