/*
 * Hands a fetched comment page to CommentListActivity on the handler thread, together with the
 * activity's page index as read when the task runs, not when it is built.
 */
package com.jalvirix.ui.activity.registration;

import java.util.List;

class CommentListDataTask implements Runnable {

	final CommentListActivity activity;
	final List list;

	CommentListDataTask(CommentListActivity activity, List list) {
		this.activity = activity;
		this.list = list;
	}

	@Override
	public void run() {
		activity.updateList(list, activity.pageIndex);
	}
}
