/*
 * After the server accepts a share, reloads the collected item from storage by infoId and the
 * user's sid, then adds one to its share count and shows it. It writes the count back to the
 * collection table, and also to the info message table when infoMessage is set.
 */
package com.jalvirix.ui.activity.user;

import com.jalvirix.dao.CollectDao;
import com.jalvirix.dao.InfoMessageDao;

class MyCollectShareCountTask implements Runnable {

    final MyCollectShareCallback callback;

    MyCollectShareCountTask(MyCollectShareCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // collectEntity is replaced by the stored row, so the count rises from the stored value
        // instead of the in-memory copy.
        callback.detail.collectEntity = CollectDao.querySingle(callback.detail, "uid=" + callback.detail.infoId + " AND sid=" + callback.detail.userInfo.sid, null, false);
        callback.detail.spareInt2 = Integer.parseInt(callback.detail.collectEntity.bsCountOfShare);
        callback.detail.spareInt2 += 1;
        // A negative result is clamped to 0: a stored "-5" gives -4, which is shown and saved as
        // 0.
        if (callback.detail.spareInt2 < 0) {
            callback.detail.spareInt2 = 0;
        }
        // From 10000 up the count is shown as tenths of 万, so 10000 shows as 1.0万.
        if (callback.detail.spareInt2 >= 10000) {
            callback.detail.shareText.setText(String.format("%.1f", callback.detail.spareInt2 / 10000.0F) + "万");
        } else {
            callback.detail.shareText.setText("" + callback.detail.spareInt2);
        }
        callback.detail.collectEntity.bsCountOfShare = "" + callback.detail.spareInt2;
        CollectDao.update(callback.detail, callback.detail.collectEntity, "bsCountOfShare");
        if (callback.detail.infoMessage != null) {
            callback.detail.infoMessage.bsCountOfShare = "" + callback.detail.spareInt2;
            InfoMessageDao.update(callback.detail, callback.detail.infoMessage, "bsCountOfShare");
        }
    }
}
