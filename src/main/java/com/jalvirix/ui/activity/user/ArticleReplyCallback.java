/*
 * Shared reply handling for the article screens' requests, where each subclass supplies only
 * onSuccess. onResponse reads the body once and logs it under the screen's tag. A reply counts as
 * success only when the HTTP status is successful and JsonUtils.isSuccess accepts the body. UI
 * work in either branch is posted to the screen's handler2 rather than run directly. A network
 * failure is only logged and shows nothing to the user.
 */
package com.jalvirix.ui.activity.user;

import java.io.IOException;

import android.widget.Toast;

import com.jalvirix.common.helper.Logger;
import com.jalvirix.common.utils.JsonUtils;
import com.jalvirix.net.ApiCallbacks;
import com.jalvirix.ui.base.BaseActivity;
import com.jalvirix.ui.view.ToastUtils;

import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.Response;

/**
 * A reply to one of the article screens' requests (read, like, collect). On success onSuccess runs
 * on the screen's handler; a refusal that handleErrorResponse doesn't take shows the server's msg.
 */
abstract class ArticleReplyCallback implements ApiCallbacks.ResponseCallback {

    private final BaseActivity screen;
    private final String tag;
    /**
     * Short label put in front of each log line, for example "collect".
     */
    private final String what;

    ArticleReplyCallback(BaseActivity screen, String tag, String what) {
        this.screen = screen;
        this.tag = tag;
        this.what = what;
    }

    abstract void onSuccess();

    @Override
    public void onFailure(Call call, IOException e) {
        Logger.info(tag, what + " request failed");
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // A response body can be read only once, so the string is kept and reused for the log, the
        // success check and the message.
        final String result = response.body().string();
        Logger.debug(tag, what + " reply: " + result);
        if (response.isSuccessful() && JsonUtils.isSuccess(result)) {
            screen.handler2.post(new Runnable() {
                @Override
                public void run() {
                    onSuccess();
                }
            });
        } else if (!screen.handleErrorResponse(result)) {
            JSONObject json = JsonUtils.parse(result);
            // A body that does not parse as JSON gives an empty toast message.
            final String msg = json != null ? json.optString("msg") : "";
            screen.handler2.post(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.show(screen, msg, Toast.LENGTH_SHORT);
                }
            });
        }
    }
}
