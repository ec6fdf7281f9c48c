package com.umeng.a;

import android.content.Context;

/**
 * Stand-in for Umeng analytics (shrunk MobclickAgent; a service, not served): every call is a no-op.
 */
public final class g {
    private g() {
    }

    /** onPageStart */
    public static void a(String page) {
    }

    /** onPageEnd */
    public static void b(String page) {
    }

    /** onResume */
    public static void b(Context context) {
    }

    /** onPause */
    public static void a(Context context) {
    }

    /** setDebugMode */
    public static void e(boolean debug) {
    }

    /** openActivityDurationTrack */
    public static void d(boolean track) {
    }

    /** updateOnlineConfig */
    public static void d(Context context) {
    }
}
