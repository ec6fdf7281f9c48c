/*
 * Posted to the main handler after a successful attention toggle, and flips the detail screen's
 * state based on the button's current selection.
 */
package com.jalvirix.ui.activity.registration;

class AttentionStateTask implements Runnable {

	final DoctorDetailActivity activity;

	AttentionStateTask(DoctorDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.updateAttention(activity.attentionButton.isSelected());
	};
}
