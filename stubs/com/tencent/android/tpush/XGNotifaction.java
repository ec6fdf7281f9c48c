/*
 * Builds the Notification once, creating the "push" channel from API 26, and takes a process-wide
 * rising id under a class lock, so repeated doNotify calls replace only this instance's status-bar
 * entry.
 */
package com.tencent.android.tpush;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/**
 * Stand-in for the XG push SDK (Tencent push service, not served): an arriving push notification. A test builds one and hands it to
 * XGPushManager.deliverNotification; doNotify() shows it in the status bar.
 */
public class XGNotifaction {
    static final String CHANNEL = "push";
    private static int nextId = 1;

    private final Context context;
    private final String title;
    private final String content;
    private final String customContent;
    private final Notification notification;
    private final int id;

    public XGNotifaction(Context context, String title, String content, String customContent) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.title = title;
        this.content = content;
        this.customContent = customContent;
        this.notification = build(this.context, title, content);
        synchronized (XGNotifaction.class) {
            id = nextId++;
        }
    }

    static Notification build(Context context, String title, String content) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.createNotificationChannel(new NotificationChannel(CHANNEL, "Push", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL);
        } else {
            builder = new Notification.Builder(context);
        }
        return builder.setContentTitle(title).setContentText(content)
                .setSmallIcon(android.R.drawable.stat_notify_chat).setAutoCancel(true).build();
    }

    public String getTitle() { return title; }
    public String getContent() { return content; }
    public String getCustomContent() { return customContent; }
    public Notification getNotifaction() { return notification; }

    /** Shows the notification. */
    public void doNotify() {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(id, notification);
    }

    @Override
    public String toString() {
        return "XGNotifaction [title=" + title + ", content=" + content + ", customContent=" + customContent + "]";
    }
}
