package com.jalvirix.common.helper;

import android.content.Context;

import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;

/**
 * Push registration through the XG push SDK (a stand-in in stubs/). register(Context) registers
 * the device without an account ("*", as MainActivity uses when no user is stored).
 */
public final class PushHelper {

    private static final String NO_ACCOUNT = "*";

    private PushHelper() {
    }

    /** Turns the push service on or off. */
    public static void init(Context context, boolean enable) {
        XGPushManager.enableService(context.getApplicationContext(), enable);
    }

    public static void register(Context context, String account, XGIOperateCallback callback) {
        XGPushManager.registerPush(context.getApplicationContext(), account, callback);
    }

    public static void register(Context context) {
        register(context, NO_ACCOUNT, null);
    }

    public static void unregister(Context context) {
        XGPushManager.unregisterPush(context.getApplicationContext());
    }
}
