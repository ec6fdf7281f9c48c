/*
 * Loads from the local database the doctors whose isExpertSort column equals the given value, and
 * shows them in DoctorActivity's doctor list.
 */
package com.jalvirix.ui.activity.registration;

import com.jalvirix.dao.DoctorDao;
import com.jalvirix.entities.Doctor;
import com.jalvirix.ui.adapter.DoctorListAdapter;

import java.util.List;

class DoctorSortTask implements Runnable {

	final DoctorActivity activity;
	final int expertSort;

	DoctorSortTask(DoctorActivity activity, int expertSort) {
		this.activity = activity;
		this.expertSort = expertSort;
	}

	@Override
	public void run() {
		// For an expertSort of 1 this builds the clause isExpertSort='1'.
		String where = "isExpertSort" + "='" + expertSort + "'";
		List<Doctor> l = DoctorDao.queryList(activity, where, null, false);

		// The first run creates the adapter with the activity as its listener; later runs keep
		// that adapter and only swap its data.
		if(activity.doctorListView.getAdapter() == null) {
			DoctorListAdapter adapter = new DoctorListAdapter(activity, l, activity.hospitalId, activity.departmentId, activity);
			activity.doctorListView.setAdapter(adapter);
		}else {
			((DoctorListAdapter)activity.doctorListView.getAdapter()).updateData(l);
		}
	}
}
