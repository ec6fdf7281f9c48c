/*
 * Shows the "last department" shortcut on DoctorActivity only when a stored name exists, making
 * the activity its click handler and displaying the name.
 */
package com.jalvirix.ui.activity.registration;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jalvirix.R;

class LastDepartmentTask implements Runnable {

	final DoctorActivity activity;

	LastDepartmentTask(DoctorActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		String name = activity.readStoredString("last_department_name");
		// A null or empty name leaves the layout at the visibility it was inflated with.
		if(!TextUtils.isEmpty(name)) {
			activity.findViewById(R.id.layout_last).setVisibility(View.VISIBLE);
			activity.findViewById(R.id.layout_last).setOnClickListener(activity);
			((TextView)activity.findViewById(R.id.tv_last_hos)).setText(name);
		}
	}
}
