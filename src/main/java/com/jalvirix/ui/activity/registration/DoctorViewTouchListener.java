/*
 * Routes touches on its view into DoctorActivity's gestureDetector; the detector's result decides
 * whether this view consumes the touch.
 */
package com.jalvirix.ui.activity.registration;

import android.view.MotionEvent;
import android.view.View;

class DoctorViewTouchListener implements View.OnTouchListener {

	final DoctorActivity activity;

	DoctorViewTouchListener(DoctorActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return activity.gestureDetector.onTouchEvent(event);
	}
}
