package com.tencent.android.tpush;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

/**
 * Stand-in for the XG push SDK (Tencent push service, not served): the push manager. There is no push server: registration is accepted locally, and a notification
 * arrives only when a test's own call hands one to deliverNotification.
 */
public final class XGPushManager {
    private static XGPushNotifactionCallback callback;
    private static int localId = 100000;

    private XGPushManager() {
    }

    /**
     * For tests: an arriving notification goes to the registered callback (which may show it with
     * doNotify); with no callback it is shown at once. Returns true when a callback took it.
     */
    public static boolean deliverNotification(XGNotifaction notifaction) {
        XGPushNotifactionCallback cb = callback;
        if (cb != null) {
            cb.handleNotify(notifaction);
            return true;
        }
        notifaction.doNotify();
        return false;
    }

    public static void enableService(Context context, boolean enable) {
    }

    public static void startPushService(Context context) {
    }

    public static void setNotifactionCallback(XGPushNotifactionCallback cb) {
        callback = cb;
    }

    /** Registration is accepted locally (the token is the account). */
    public static void registerPush(Context context, String account, XGIOperateCallback cb) {
        if (cb != null) {
            cb.onSuccess(account, 0);
        }
    }

    public static void unregisterPush(Context context) {
    }

    /** Shows the message as a status bar notification. */
    public static synchronized void addLocalNotification(Context context, XGLocalMessage message) {
        Notification n = XGNotifaction.build(context, message.getTitle(), message.getContent());
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(localId++, n);
    }
}
