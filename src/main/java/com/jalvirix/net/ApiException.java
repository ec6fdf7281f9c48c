package com.jalvirix.net;

import android.text.TextUtils;

import com.jalvirix.R;
import com.jalvirix.ui.MyApplication;

/**
 * A request the server answered with a failure status; its message is the server's "msg".
 */
public class ApiException extends Exception {

    public ApiException(String message) {
        super(message);
    }

    /**
     * The text to show for a failed request: the server's message, else the network error text.
     */
    public static String getMessage(Exception e) {
        if (e instanceof ApiException && !TextUtils.isEmpty(e.getMessage())) {
            return e.getMessage();
        }
        return MyApplication.getAppContext().getString(R.string.net_request_failed);
    }
}
