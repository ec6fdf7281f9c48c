package com.jalvirix.common.utils;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Reacts only to disconnection, by clearing the activity's serviceBound flag; a successful
 * connection changes nothing.
 */
class UpdateServiceConnection implements ServiceConnection {
    final NotificationUpdateActivity activity;

    UpdateServiceConnection(NotificationUpdateActivity paramActivity) {
        this.activity = paramActivity;
    }

    public void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder) {
    }

    public void onServiceDisconnected(ComponentName paramComponentName) {
        this.activity.serviceBound = false;
    }
}
