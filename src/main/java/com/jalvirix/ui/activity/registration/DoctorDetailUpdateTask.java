/*
 * Runs on the handler after a detail response is parsed. It shows the header, enables the
 * attention button, marks it followed when the parsed state says so, then fills the views and
 * binds the lists.
 */
package com.jalvirix.ui.activity.registration;

import com.jalvirix.R;

class DoctorDetailUpdateTask implements Runnable {

	final DoctorDetailActivity activity;

	DoctorDetailUpdateTask(DoctorDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.setHeaderVisible(true);
		activity.attentionButton.setEnabled(true);
		if (activity.attented) {
			activity.attentionButton.setSelected(true);
			activity.attentionButton.setText(R.string.attented);
			activity.attentionButton.setCompoundDrawables(null, null, null, null);
		}

		activity.updateViews();
		activity.bindLists();
	};
}
