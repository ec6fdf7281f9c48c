package com.tencent.android.tpush;

/** Stand-in for the XG push SDK (Tencent push service, not served): the callback that takes an arriving notification. */
public interface XGPushNotifactionCallback {
    void handleNotify(XGNotifaction notifaction);
}
