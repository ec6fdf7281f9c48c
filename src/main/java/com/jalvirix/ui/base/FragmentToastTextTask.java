/*
 * Runnable a BaseFragment posts to its handler to toast given text later; if the fragment is
 * destroyed first, onDestroy drops it before it runs.
 */
package com.jalvirix.ui.base;

import android.content.Context;

import com.jalvirix.ui.view.ToastUtils;

class FragmentToastTextTask implements Runnable {
    final BaseFragment fragment;
    final Context context;
    final String message;

    FragmentToastTextTask(BaseFragment baseFragment, Context context, String message) {
        this.fragment = baseFragment;
        this.context = context;
        this.message = message;
    }

    @Override
    public void run() {
        ToastUtils.show(this.context, this.message, 0);
    }
}
