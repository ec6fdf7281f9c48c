/*
 * Closes the right-gravity drawer of DoctorDetailActivity, posted so it runs on the handler's
 * thread even when requested from network callbacks.
 */
package com.jalvirix.ui.activity.registration;

import android.view.Gravity;

class DrawerCloseTask implements Runnable {

	final DoctorDetailActivity activity;

	DrawerCloseTask(DoctorDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.drawerLayout.closeDrawer(Gravity.RIGHT);
	}
}
