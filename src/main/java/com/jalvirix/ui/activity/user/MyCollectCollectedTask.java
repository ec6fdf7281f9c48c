package com.jalvirix.ui.activity.user;

import android.widget.Toast;

import com.jalvirix.R;
import com.jalvirix.dao.CollectDao;
import com.jalvirix.ui.view.ToastUtils;

/**
 * The article was collected: the flag and the button follow, and the stored entry is updated.
 */
class MyCollectCollectedTask implements Runnable {

    final MyCollectCollectCallback callback;

    MyCollectCollectedTask(MyCollectCollectCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        MyCollectInfoDetail detail = callback.detail;
        detail.collectEntity.bsIsCollected = "1";
        detail.completeText.setText(R.string.a4_uncollect);
        CollectDao.update(detail, detail.collectEntity, "bsIsCollected");
        ToastUtils.show(detail, R.string.a4_collect_done, Toast.LENGTH_SHORT);
    }
}
