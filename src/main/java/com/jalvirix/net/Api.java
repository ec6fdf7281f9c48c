/*
 * Turns a list answer from the server into a typed result for a UI listener. listOf wraps a
 * RequestListener in a ResponseCallback that runs on OkHttp's thread. A failed HTTP code, or a
 * status other than "0", becomes an ApiException carrying "msg". Otherwise Gson reads the "data"
 * array into the requested Type. Every outcome, success or error, goes through deliver, which
 * posts it to the main looper so the listener runs on the UI thread.
 */
package com.jalvirix.net;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.lang.reflect.Type;

/**
 * Requests whose answer is a parsed list: the "data" array of a successful answer
 * ({"status":"0", "data":[...]}) read with gson into the list type.
 */
public class Api {

    /** Called on the UI thread. */
    public interface RequestListener<T> {
        /**
         * Receives the IOException, JSONException, JsonParseException or ApiException that ended
         * the request.
         */
        void onException(Exception e);

        /**
         * Receives the parsed list, which is empty rather than null when "data" is absent.
         */
        void onResponse(T t);
    }

    /**
     * One Handler shared by every delivery; it is bound to the main looper, so posted runnables
     * run on the UI thread whatever thread posts them.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    static <T> ApiCallbacks.ResponseCallback listOf(final Type type, final RequestListener<T> listener) {
        return new ApiCallbacks.ResponseCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A transport failure goes straight to the listener with no result.
                deliver(listener, e, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // An OkHttp body can be read only once, so it is kept as a string for both the
                // status check and the data.
                String body = response.body().string();
                try {
                    JSONObject json = new JSONObject(body);
                    // Both checks end the same way. For example, an HTTP 200 answer of
                    // {"status":"2","msg":"busy"} delivers ApiException("busy"). A missing msg
                    // gives an empty message, which ApiException.getMessage replaces with the
                    // generic network text.
                    if (!response.isSuccessful() || !"0".equals(json.optString("status"))) {
                        deliver(listener, new ApiException(json.optString("msg")), null);
                        return;
                    }
                    JSONArray data = json.optJSONArray("data");
                    // optJSONArray returns null when "data" is missing or is not an array; parsing
                    // "[]" then gives the listener an empty list instead of null.
                    T list = new Gson().fromJson(data == null ? "[]" : data.toString(), type);
                    deliver(listener, null, list);
                } catch (JSONException e) {
                    deliver(listener, e, null);
                } catch (JsonParseException e) {
                    deliver(listener, e, null);
                }
            }
        };
    }

    private static <T> void deliver(final RequestListener<T> listener, final Exception e, final T result) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                // Exactly one listener method runs per delivery. A null error means success,
                // whatever the result is.
                if (e != null) {
                    listener.onException(e);
                } else {
                    listener.onResponse(result);
                }
            }
        });
    }
}
