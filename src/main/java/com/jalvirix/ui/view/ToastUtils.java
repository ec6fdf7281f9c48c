package com.jalvirix.ui.view;

import android.content.Context;
import android.widget.Toast;

/**
 * Toasts a text or a string resource; duration is Toast.LENGTH_SHORT (0) or LENGTH_LONG (1).
 * showToast, showText and showResource are the other names the callers use for show.
 * A null context (a detached fragment) shows nothing.
 */
public class ToastUtils {

    private ToastUtils() {
    }

    public static void show(Context context, CharSequence text, int duration) {
        if (context != null) {
            Toast.makeText(context, text, duration).show();
        }
    }

    public static void show(Context context, int resId, int duration) {
        if (context != null) {
            Toast.makeText(context, resId, duration).show();
        }
    }

    public static void showToast(Context context, CharSequence text, int duration) {
        show(context, text, duration);
    }

    public static void showToast(Context context, int resId, int duration) {
        show(context, resId, duration);
    }

    public static void showText(Context context, CharSequence text, int duration) {
        show(context, text, duration);
    }

    public static void showResource(Context context, int resId, int duration) {
        show(context, resId, duration);
    }
}
