package com.jalvirix.ui.activity.user;

import com.jalvirix.dao.CollectDao;

/**
 * Reply to the like toggle of a collected article. bsIsAgreed still holds the state from before
 * the toggle: on success it flips, the icon follows and the like count goes up or down by one,
 * on screen and in the stored entry.
 */
class PraiseCallback extends ArticleReplyCallback {

    final MyCollectInfoDetail detail;

    PraiseCallback(MyCollectInfoDetail detail) {
        super(detail, MyCollectInfoDetail.TAG, "praise");
        this.detail = detail;
    }

    @Override
    void onSuccess() {
        boolean liked = !"1".equals(detail.collectEntity.bsIsAgreed);
        detail.collectEntity.bsIsAgreed = liked ? "1" : "0";
        detail.zanIcon.setSelected(liked);
        if (liked) {
            detail.zanIcon.startAnimation(detail.loadingAnimation);
        }
        detail.spareInt1 = Math.max(0,
                UpdateViewTask.toInt(detail.collectEntity.bsCountOfAgree) + (liked ? 1 : -1));
        detail.collectEntity.bsCountOfAgree = String.valueOf(detail.spareInt1);
        detail.zanText.setText(UpdateViewTask.formatCount(detail.spareInt1));
        CollectDao.update(detail, detail.collectEntity, "bsIsAgreed", "bsCountOfAgree");
    }
}
