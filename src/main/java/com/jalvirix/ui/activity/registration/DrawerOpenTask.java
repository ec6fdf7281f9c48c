/*
 * Rebuilds the slot drawer's list from the activity's current drawerItems, makes the activity the
 * item click handler, then opens the right drawer.
 */
package com.jalvirix.ui.activity.registration;

import android.view.Gravity;
import android.widget.ListView;

import com.jalvirix.R;
import com.jalvirix.ui.adapter.DrawerItemAdapter;

class DrawerOpenTask implements Runnable {

	final DoctorDetailActivity activity;

	DrawerOpenTask(DoctorDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		ListView drawerList = (ListView) activity.findViewById(R.id.list_drawer);
		// A new adapter on every run, so the list shows whatever drawerItems holds at that moment,
		// including an empty list after a failure.
		drawerList.setAdapter(new DrawerItemAdapter(activity, activity.drawerItems));
		drawerList.setOnItemClickListener(activity);

		activity.drawerLayout.openDrawer(Gravity.RIGHT);
	}
}
