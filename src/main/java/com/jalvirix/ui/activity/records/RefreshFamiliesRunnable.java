/*
 * Logs and broadcasts that the stored family list changed; onResponse posts it to the fragment's
 * handler after saving families from a successful reply.
 */
package com.jalvirix.ui.activity.records;

import com.jalvirix.common.core.EventBus;
import com.jalvirix.common.helper.Logger;

class RefreshFamiliesRunnable implements Runnable {
    final ObtainRecordBaseFragment owner;

    RefreshFamiliesRunnable(ObtainRecordBaseFragment owner) {
        this.owner = owner;
    }
    public void run() {
        Logger.log("ObtainRecordFragment", "onResponse  URL_GET_FAMILIES");
        EventBus.getInstance().notifyFamiliesChanged();
    }

}
