/*
 * Runs on the adapter's handler after a delete reply with a non-zero status. It toasts the reply's
 * msg field, and when JsonUtils reports an expired login it calls setDefaultCard(1) and then
 * goToLogin on the adapter.
 */
package com.jalvirix.ui.adapter;

import android.widget.Toast;

import com.jalvirix.common.utils.JsonUtils;
import com.jalvirix.ui.view.ToastUtils;

class DeleteErrorRunnable implements Runnable {
    final DeleteCardCallback callback;
    final String response;

    DeleteErrorRunnable(DeleteCardCallback callback, String response) {
        this.callback = callback;
        this.response = response;
    }

    @Override
    public void run() {
        ToastUtils.show(callback.confirmListener.parentListener.adapter.activity, JsonUtils.parse(response).optString("msg"), Toast.LENGTH_SHORT);
        if (JsonUtils.isLoginExpired(response)) {
            callback.confirmListener.parentListener.adapter.setDefaultCard(1);
            callback.confirmListener.parentListener.adapter.goToLogin();
        }
    }
}
