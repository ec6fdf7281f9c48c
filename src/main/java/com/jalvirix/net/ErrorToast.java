package com.jalvirix.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.jalvirix.ui.MyApplication;

import org.json.JSONObject;

/**
 * Shows the server's message of a failed answer ("msg"), or the given text when it has none.
 * May be called from OkHttp's thread: the toast is shown on the UI thread.
 */
public class ErrorToast {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void show(String body, final int defaultResId) {
        String msg = "";
        try {
            msg = new JSONObject(body).optString("msg");
        } catch (Exception e) {
            // not JSON: the default text is shown
        }
        final String text = msg;
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                Context context = MyApplication.getAppContext();
                Toast.makeText(context, TextUtils.isEmpty(text) ? context.getString(defaultResId) : text,
                        Toast.LENGTH_SHORT).show();
            }
        });
    }
}
