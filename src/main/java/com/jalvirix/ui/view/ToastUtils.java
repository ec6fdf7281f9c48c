package com.jalvirix.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toasts a text or a string resource; duration is Toast.LENGTH_SHORT (0) or LENGTH_LONG (1).
 * Network callbacks call it from their own thread, so the toast is shown on the main thread.
 * A null context (a detached fragment) shows nothing.
 */
public class ToastUtils {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ToastUtils() {
    }

    public static void show(Context context, CharSequence text, int duration) {
        if (context != null) {
            showOnMain(context.getApplicationContext(), text, duration);
        }
    }

    public static void show(Context context, int resId, int duration) {
        if (context != null) {
            show(context, context.getText(resId), duration);
        }
    }

    /** The toast is made on the main thread too: Toast needs a looper thread. */
    private static void showOnMain(final Context context, final CharSequence text, final int duration) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, text, duration).show();
        } else {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, text, duration).show();
                }
            });
        }
    }
}
