/*
 * Lists messages and marks one as read through HttpHelper.post, choosing the list address from the
 * category.
 */
package com.jalvirix.net;

import android.content.Context;

import com.jalvirix.common.config.AppConstants;

import okhttp3.Call;

import static com.jalvirix.net.HttpHelper.params;
import static com.jalvirix.net.HttpHelper.post;

/**
 * 消息 (RequestType.MESSAGE).
 */
public class MessageApi {

    /** category "REMIND" lists reminders, any other category news */
    public Call getMessages(Context context, String category, String pageIndex, String pageSize,
                            ApiCallbacks.ResponseCallback callback) {
        // A null category, or any value other than "REMIND", picks the news list. The category is
        // still sent as a field either way, and the page and size strings pass through unchanged.
        String url = "REMIND".equals(category) ? AppConstants.REMIND_LIST_URL : AppConstants.MESSAGE_LIST_URL;
        return post(url, params("category", category, "page", pageIndex, "size", pageSize), callback);
    }

    public Call readMessage(Context context, String messageId, ApiCallbacks.ResponseCallback callback) {
        return post(AppConstants.MESSAGE_READ_URL, params("id", messageId), callback);
    }
}
