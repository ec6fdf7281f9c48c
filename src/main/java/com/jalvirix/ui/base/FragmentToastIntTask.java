/*
 * Runnable a BaseFragment posts to its handler to toast a string resource id later; if the
 * fragment is destroyed first, onDestroy drops it before it runs.
 */
package com.jalvirix.ui.base;

import android.content.Context;

import com.jalvirix.ui.view.ToastUtils;

class FragmentToastIntTask implements Runnable {
    final BaseFragment fragment;
    final Context context;
    final int messageId;

    FragmentToastIntTask(BaseFragment baseFragment, Context context, int messageId) {
        this.fragment = baseFragment;
        this.context = context;
        this.messageId = messageId;
    }

    @Override
    public void run() {
        ToastUtils.show(this.context, this.messageId, 0);
    }
}
