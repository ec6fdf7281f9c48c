package com.jalvirix.ui.activity.user;

/**
 * Reply to the article's read request. On success the read count goes up by one and the page is
 * loaded, on uiHandler.
 */
class InfoLoadCallback extends ArticleReplyCallback {

    final InfoMessageDetailActivity activity;

    InfoLoadCallback(InfoMessageDetailActivity activity) {
        super(activity, InfoMessageDetailActivity.TAG, "read");
        this.activity = activity;
    }

    @Override
    void onSuccess() {
        InfoMessageDetailActivity a = activity;
        int readCount = UpdateViewTask.toInt(a.infoMessage.bsCountOfRead) + 1;
        a.infoMessage.bsCountOfRead = String.valueOf(readCount);
        a.readCountView.setText(a.infoMessage.bsCountOfRead);
        com.jalvirix.dao.InfoMessageDao.update(a, a.infoMessage, "bsCountOfRead");
        a.loadDetailPage(a.infoMessage.bsFileName);
    }
}
