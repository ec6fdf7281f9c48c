package com.jalvirix.common.utils;

import android.content.Context;

import com.jalvirix.ui.view.ToastUtils;

final class ToastRunnable implements Runnable {

	final Context context;
	final CharSequence message;

	ToastRunnable(Context paramContext, CharSequence paramCharSequence) {
		this.context = paramContext;
		this.message = paramCharSequence;
	}

	@Override
	public void run() {
		// A null message throws here, on the posting handler's thread.
		ToastUtils.show(this.context, this.message.toString(), 0);
	}
}
