package com.jalvirix.ui.activity.user;

import android.widget.Toast;

import com.jalvirix.R;
import com.jalvirix.ui.view.ToastUtils;

/**
 * Reply to the collect toggle of the article. On success the collect button flips between
 * "collect" and "collected".
 */
class CompleteCallback extends ArticleReplyCallback {

    final InfoMessageDetailActivity activity;

    CompleteCallback(InfoMessageDetailActivity activity) {
        super(activity, InfoMessageDetailActivity.TAG, "collect");
        this.activity = activity;
    }

    @Override
    void onSuccess() {
        boolean collected = !activity.completeView.isSelected();
        activity.completeView.setSelected(collected);
        activity.completeView.setText(collected ? R.string.a4_uncollect : R.string.a4_collect);
        ToastUtils.show(activity, collected ? R.string.a4_collect_done : R.string.a4_uncollect_done,
                Toast.LENGTH_SHORT);
    }
}
