/*
 * Forwards every touch on its view to DoctorActivity's shared gestureDetector, and reports the
 * touch as consumed exactly when the detector handles it.
 */
package com.jalvirix.ui.activity.registration;

import android.view.MotionEvent;
import android.view.View;

class DoctorOtherTouchListener implements View.OnTouchListener {

	final DoctorActivity activity;

	DoctorOtherTouchListener(DoctorActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return activity.gestureDetector.onTouchEvent(event);
	}
}
