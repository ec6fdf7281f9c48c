/*
 * Finishes CommentActivity, posted so the finish runs later on the handler's thread.
 */
package com.jalvirix.ui.activity.registration;

class FinishCommentTask implements Runnable {

	final CommentActivity activity;

	FinishCommentTask(CommentActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.finish();
	}
}
