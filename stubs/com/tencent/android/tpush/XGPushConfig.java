package com.tencent.android.tpush;

import android.content.Context;

/** Stand-in for the XG push SDK (Tencent push service, not served): its configuration (no-op). */
public final class XGPushConfig {
    private XGPushConfig() {
    }

    public static void enableDebug(Context context, boolean debug) {
    }
}
