package com.tencent.stat;

import android.content.Context;

/** Stand-in for Tencent MTA analytics (a service, not served): every call is a no-op. */
public final class StatService {
    private StatService() {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
