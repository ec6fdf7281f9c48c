/*
 * After the server accepts a read, adds one to the collected item's read count and shows it. It
 * saves the count in the collection table, and also in the info message table when infoMessage is
 * present, then loads the web page with the new count.
 */
package com.jalvirix.ui.activity.user;

import com.jalvirix.dao.CollectDao;
import com.jalvirix.dao.InfoMessageDao;

class MyCollectReadCountTask implements Runnable {

    final MyCollectReadCountCallback callback;

    MyCollectReadCountTask(MyCollectReadCountCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {

        // parseInt throws NumberFormatException for a non-numeric count, which stops every later
        // step, including the page load.
        int readCount = Integer.parseInt(callback.detail.collectEntity.bsCountOfRead);
        readCount += 1;
        callback.detail.readCountText.setText("" + readCount);
        callback.detail.collectEntity.bsCountOfRead = "" + readCount;
        CollectDao.update(callback.detail, callback.detail.collectEntity, "bsCountOfRead");
        if (callback.detail.infoMessage != null) {
            callback.detail.infoMessage.bsCountOfRead = "" + readCount;
            InfoMessageDao.update(callback.detail, callback.detail.infoMessage, "bsCountOfRead");
        }
        callback.detail.loadWebPage(callback.detail.collectEntity.bsCountOfRead);
    }
}
