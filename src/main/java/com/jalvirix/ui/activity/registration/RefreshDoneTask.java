/*
 * Stops DoctorDetailActivity's pull-to-refresh animation; stopRefresh posts it after every
 * response and failure.
 */
package com.jalvirix.ui.activity.registration;

class RefreshDoneTask implements Runnable {

	final DoctorDetailActivity activity;

	RefreshDoneTask(DoctorDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.scrollView.onRefreshComplete();
	}
}
