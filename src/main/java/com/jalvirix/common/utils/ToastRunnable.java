/*
 * Runnable that shows a toast through ToastUtils when it runs; CommonUtils.postToast posts it to a
 * Handler so the toast appears on that handler's thread.
 */
package com.jalvirix.common.utils;

import android.content.Context;

import com.jalvirix.ui.view.ToastUtils;

final class ToastRunnable implements Runnable {

	final Context context;
	final CharSequence message;

	ToastRunnable(Context context, CharSequence message) {
		this.context = context;
		this.message = message;
	}

	@Override
	public void run() {
		// message must be non-null here, because toString is called on it.
		ToastUtils.show(this.context, this.message.toString(), 0);
	}
}
