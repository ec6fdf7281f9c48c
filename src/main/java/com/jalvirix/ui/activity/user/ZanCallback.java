package com.jalvirix.ui.activity.user;

import com.jalvirix.dao.InfoMessageDao;

/**
 * Reply to the like toggle of the article. On success the like icon flips and the like count
 * goes up or down by one, on screen and in the stored article.
 */
class ZanCallback extends ArticleReplyCallback {

    final InfoMessageDetailActivity activity;

    ZanCallback(InfoMessageDetailActivity activity) {
        super(activity, InfoMessageDetailActivity.TAG, "like");
        this.activity = activity;
    }

    @Override
    void onSuccess() {
        InfoMessageDetailActivity a = activity;
        boolean liked = !a.zanIcon.isSelected();
        a.zanIcon.setSelected(liked);
        if (liked) {
            a.zanIcon.startAnimation(a.loadingAnimation);
        }
        a.agreeTotal = Math.max(0, a.agreeTotal + (liked ? 1 : -1));
        a.zanText.setText(UpdateViewTask.formatCount(a.agreeTotal));
        a.infoMessage.bsCountOfAgree = String.valueOf(a.agreeTotal);
        InfoMessageDao.update(a, a.infoMessage, "bsCountOfAgree");
    }
}
