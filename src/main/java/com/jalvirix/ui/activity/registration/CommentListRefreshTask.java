/*
 * Ends the pull-to-refresh spinner on CommentListActivity's list, posted so the call runs on the
 * handler's thread.
 */
package com.jalvirix.ui.activity.registration;

class CommentListRefreshTask implements Runnable {

	final CommentListActivity activity;

	CommentListRefreshTask(CommentListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.refreshListView.onRefreshComplete();
	}
}
