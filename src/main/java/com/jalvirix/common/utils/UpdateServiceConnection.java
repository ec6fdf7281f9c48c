/*
 * Service connection for NotificationUpdateActivity that clears its serviceBound flag when the
 * service is lost; onServiceDisconnected fires when the service's process ends unexpectedly, not
 * on a normal unbind.
 */
package com.jalvirix.common.utils;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class UpdateServiceConnection implements ServiceConnection {
    final NotificationUpdateActivity activity;

    UpdateServiceConnection(NotificationUpdateActivity activity) {
        this.activity = activity;
    }

    public void onServiceConnected(ComponentName name, IBinder service) {
    }

    public void onServiceDisconnected(ComponentName name) {
        this.activity.serviceBound = false;
    }
}
